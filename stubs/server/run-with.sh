#!/usr/bin/env bash
# Starts the server stand-in (server.js) on port 8089, runs the given command, then stops the stand-in.
cd "$(dirname "$0")/../.." || exit 1
node stubs/server/server.js > "${SERVER_LOG:-/tmp/taswak-server.log}" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 1 50); do
	(exec 3<>/dev/tcp/127.0.0.1/8089) 2>/dev/null && break
	sleep 0.2
done
"$@"
