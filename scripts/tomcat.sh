#!/usr/bin/env bash
# Tomcat 9 for the web application: the real Tomcat (org.apache.tomcat:tomcat zip from Maven
# Central), unpacked once into target/tomcat, with a manager-script user for the installer's deploy
# tasks (TOMCAT_USER / TOMCAT_PASSWORD, default admin / admin). "start <tree>" also deploys the tree's
# web application as /bnator the way the installer does (conf/context.xml-dist with %installpath%
# filled in). Runs on port 8080 (TOMCAT_PORT).
# Usage: scripts/tomcat.sh start [tree] | stop
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
version=9.0.98
home="$root/target/tomcat/apache-tomcat-$version"
port="${TOMCAT_PORT:-8080}"
if [ "${1:-}" = stop ]; then
	[ -d "$home" ] && CATALINA_PID="$home/tomcat.pid" "$home/bin/shutdown.sh" 30 -force >/dev/null 2>&1 || true
	echo "Tomcat stopped"; exit 0
fi
if [ ! -d "$home" ]; then
	mvn -q -B dependency:unpack -Dartifact="org.apache.tomcat:tomcat:$version:zip" -DoutputDirectory="$root/target/tomcat" >/dev/null
	chmod +x "$home"/bin/*.sh
fi
# the HTTP connector's port on every start (whatever an earlier start set), no shutdown port
sed -i -E "s#port=\"[0-9]+\" protocol=\"HTTP/1.1\"#port=\"$port\" protocol=\"HTTP/1.1\"#; s/port=\"8005\"/port=\"-1\"/" "$home/conf/server.xml"
cat >"$home/conf/tomcat-users.xml" <<USERS
<?xml version="1.0" encoding="UTF-8"?>
<tomcat-users xmlns="http://tomcat.apache.org/xml" version="1.0">
	<user username="${TOMCAT_USER:-admin}" password="${TOMCAT_PASSWORD:-admin}" roles="manager-script"/>
</tomcat-users>
USERS
if [ -n "${2:-}" ]; then
	tree="$(cd "$2" && pwd)"
	mkdir -p "$home/conf/Catalina/localhost"
	sed "s#%installpath%#$tree#g" "$tree/conf/context.xml-dist" >"$home/conf/Catalina/localhost/bnator.xml"
fi
CATALINA_PID="$home/tomcat.pid" "$home/bin/startup.sh" >/dev/null
for _ in $(seq 120); do
	if curl -s -o /dev/null "http://localhost:$port/"; then echo "Tomcat on http://localhost:$port/"; exit 0; fi
	sleep 1
done
echo "Tomcat did not start (see $home/logs)" >&2; exit 1
