#!/usr/bin/env bash
# Seeds the running Parse server: one Config row (banner positions) and two Wallpapers rows, each
# with an image file.
set -euo pipefail
cd "$(dirname "$0")"
URL=http://localhost:1337/parse
H=(-H "X-Parse-Application-Id: planets" -H "X-Parse-Master-Key: ${PARSE_MASTER_KEY:-planets-master}")
PNG=../src/main/res/drawable
curl -sf "${H[@]}" -H "Content-Type: application/json" -X POST "$URL/classes/Config" \
  -d '{"bannerPositions":[1,3]}'; echo
for row in "Aurora Lights:com.example.aurora:preview_nebula" "Deep Ocean:com.example.ocean:preview_planets"; do
  IFS=: read -r name pkg image <<<"$row"
  file=$(curl -sf "${H[@]}" -H "Content-Type: image/png" -X POST --data-binary "@$PNG/$image.png" "$URL/files/$image.png")
  fname=$(echo "$file" | sed 's/.*"name":"\([^"]*\)".*/\1/')
  furl=$(echo "$file" | sed 's/.*"url":"\([^"]*\)".*/\1/')
  curl -sf "${H[@]}" -H "Content-Type: application/json" -X POST "$URL/classes/Wallpapers" \
    -d "{\"name\":\"$name\",\"packageName\":\"$pkg\",\"image\":{\"__type\":\"File\",\"name\":\"$fname\",\"url\":\"$furl\"}}"; echo
done
