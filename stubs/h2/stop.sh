#!/usr/bin/env bash
# Stops the SQL Server stand-in (H2 TCP server) that stubs/h2/start.sh started.
# Usage: stubs/h2/stop.sh [data folder]
set -euo pipefail
data="${1:-$(cd "$(dirname "$0")" && pwd)/data}"
[ -f "$data/h2.pid" ] || { echo "H2 not running"; exit 0; }
pid="$(cat "$data/h2.pid")"
kill "$pid" 2>/dev/null || true
for _ in $(seq 30); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
rm -f "$data/h2.pid"
echo "H2 stopped"
