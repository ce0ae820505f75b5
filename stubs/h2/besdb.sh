#!/usr/bin/env bash
# Stand-in for a BES configuration database on SQL Server: creates the tables the monitor's BES
# database parser reads (stubs/sqlserver bes.sql) in the H2 database <name> on the server that
# stubs/h2/start.sh runs. The monitor then reaches it as a BES SQL server at localhost, the H2
# port, database <name>, user and password as given here.
# Usage: stubs/h2/besdb.sh <name> [user] [password] [data folder]
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
data="${4:-$here/data}"
java -cp "$(cat "$data/h2.classpath")" org.h2.tools.RunScript \
	-url "jdbc:h2:tcp://localhost:$(cat "$data/h2.port")/$1;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE" \
	-user "${2:-sa}" -password "${3:-sa}" -script "$here/../sqlserver/src/main/resources/stubs/sqlserver/bes.sql"
echo "BES tables created in database $1"
