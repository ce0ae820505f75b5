#!/usr/bin/env bash
# Stand-in for Microsoft SQL Server: starts H2 (com.h2database:h2, the version the root pom
# manages) as a TCP server on this machine, by default on SQL Server's port 1433, with its
# databases under stubs/h2/data (a database is made on its first connection). Clients open them
# in MODE=MSSQLServer: the monitor through the sqlURL setting, BES databases through the
# stubs/sqlserver driver (see README). The monitor's database (default BNator) gets the SQL Server
# functions of stubs/h2/sqlserver.sql. Stop it with stubs/h2/stop.sh.
# Usage: stubs/h2/start.sh [port] [data folder] [monitor database]
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
port="${1:-1433}"
data="$(mkdir -p "${2:-$here/data}" && cd "${2:-$here/data}" && pwd)"
if [ -f "$data/h2.pid" ] && kill -0 "$(cat "$data/h2.pid")" 2>/dev/null; then
	echo "H2 already running (pid $(cat "$data/h2.pid"))"; exit 0
fi
# the H2 jar, resolved by Maven from the stand-in driver's dependencies
mvn -q -B -f "$here/../sqlserver/pom.xml" dependency:build-classpath -DincludeArtifactIds=h2 \
	-Dmdep.outputFile="$data/h2.classpath" >/dev/null
nohup java -cp "$(cat "$data/h2.classpath")" org.h2.tools.Server -tcp -tcpPort "$port" \
	-baseDir "$data" -ifNotExists >"$data/h2.log" 2>&1 &
echo $! >"$data/h2.pid"
echo "$port" >"$data/h2.port"
for _ in $(seq 60); do
	if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
		java -cp "$(cat "$data/h2.classpath")" org.h2.tools.RunScript -user sa -password sa \
			-url "jdbc:h2:tcp://localhost:$port/${3:-BNator};MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE" \
			-script "$here/sqlserver.sql"
		echo "H2 listening on localhost:$port, databases in $data"; exit 0
	fi
	kill -0 "$(cat "$data/h2.pid")" 2>/dev/null || break
	sleep 1
done
cat "$data/h2.log" >&2; echo "H2 did not start" >&2; exit 1
