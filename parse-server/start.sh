#!/usr/bin/env bash
# Starts a private PostgreSQL cluster on port 5433 and the Parse server on localhost:1337.
set -euo pipefail
cd "$(dirname "$0")"
PG=/usr/lib/postgresql/15/bin
DATA=/tmp/planets-pg
if [ ! -d "$DATA" ]; then
  mkdir -p "$DATA" && chown postgres "$DATA"
  su postgres -c "$PG/initdb -D $DATA -A trust" >/dev/null
fi
su postgres -c "$PG/pg_ctl -D $DATA status" >/dev/null 2>&1 \
  || su postgres -c "$PG/pg_ctl -D $DATA -o '-p 5433 -k /tmp' -l $DATA/log start" >/dev/null
until su postgres -c "psql -h /tmp -p 5433 -c 'select 1'" >/dev/null 2>&1; do sleep 0.5; done
su postgres -c "psql -h /tmp -p 5433 -tc \"select 1 from pg_database where datname='parse'\"" | grep -q 1 \
  || su postgres -c "createdb -h /tmp -p 5433 parse"
[ -d node_modules ] || npm install --no-audit --no-fund
exec node index.js
