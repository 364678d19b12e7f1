// The Parse server for the app, on localhost; the app's parse_server_url, parse_app_id and
// parse_client_key string resources point at it. Data lives in a local PostgreSQL (start.sh).
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = 1337;
const server = new ParseServer({
  appId: 'planets',
  clientKey: 'planets-client',
  masterKey: process.env.PARSE_MASTER_KEY || 'planets-master',
  databaseURI: process.env.DATABASE_URI || 'postgres://postgres@localhost:5433/parse',
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'files' }),
  serverURL: `http://localhost:${port}/parse`,
});

server.start().then(() => {
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, 'localhost', () => console.log(`parse-server on http://localhost:${port}/parse`));
});
