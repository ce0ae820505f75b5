#!/usr/bin/env bash
# Stand-in for the SNMP agent on a monitored BES or Domino host (stubs.snmp.SnmpAgent): answers
# GET/GETNEXT from a data file of "OID = value" lines (examples: bes-host.properties,
# domino-host.properties). The monitor's collectors always ask UDP port 161 of the host's address,
# so run one agent per monitored host address (127.0.0.2, 127.0.0.3, ... are this machine too);
# port 161 needs root (or CAP_NET_BIND_SERVICE). Runs in the foreground; end it with Ctrl-C/kill.
# Usage: stubs/snmp/agent.sh <data file> [address [port [community]]]   (127.0.0.1 161 public)
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
mvn -q -B -f "$here/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$here/target/agent.classpath" >/dev/null
exec java -cp "$here/target/classes:$(cat "$here/target/agent.classpath")" stubs.snmp.SnmpAgent "$@"
