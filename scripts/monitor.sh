#!/usr/bin/env bash
# Starts the monitor as procrun starts the service on Windows: Procrun -> BNatorPlatform ->
# de.cyranix.BNator, in the lib folder of the tree the build lays out (dist/target/BNator), with the
# SQL Server stand-in running (stubs/h2). On the first start it creates the database schema the
# installer's way. Logs go to <tree>/logs/monitor; Ctrl-C ends it.
# Usage: scripts/monitor.sh [tree]
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
tree="$(cd "${1:-$root/dist/target/BNator}" && pwd)"
conf="$tree/conf/BNator.properties"
setting() { sed -n "s/^$1=//p" "$conf"; }
"$root/stubs/h2/start.sh"
h2="$(cat "$root/stubs/h2/data/h2.classpath")"
tables="$(java -cp "$h2:$(ls "$tree"/lib/stub-sqlserver-*.jar)" org.h2.tools.Shell -driver net.sourceforge.jtds.jdbc.Driver \
	-url "$(setting sqlURL)" -user "$(setting sqlUser)" -password "$(setting sqlPass)" \
	-sql "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'config'" | sed -n 2p)"
if [ "$tables" = 0 ]; then
	(cd "$tree/logs" && java -cp "$root/bnator-install/target/classes" "$root/scripts/CreateSchema.java" "$tree")
fi
cd "$tree/lib"
exec java -cp "$(ls BNatorMonitorPlatform-*.jar):$(ls commons-daemon-*.jar)" de.drarivel.bnator.Procrun de.drarivel.bnator.BNatorPlatform BNator
