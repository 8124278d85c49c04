#!/usr/bin/env bash
# Builds the program and the stand-in server (stubs/), starts the stand-in in the background and
# runs the program against it from the project root; the stand-in stops when the program ends.
# With "server" as the first argument only the stand-in is started (in the foreground).
set -e
cd "$(dirname "$0")/.."
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/standin.classpath -Dmdep.includeScope=test
STANDIN_CP="target/test-classes:$(cat target/standin.classpath)"
if [ "$1" = server ]; then
  exec java -cp "$STANDIN_CP" standin.StandIn stubs/standin.properties
fi
java -cp "$STANDIN_CP" standin.StandIn stubs/standin.properties &
STANDIN=$!
trap 'kill $STANDIN 2>/dev/null' EXIT
# The stand-in's port, read from its settings as the stand-in reads them (the last "port" line)
PORT=$(sed -n 's/^[[:space:]]*port[[:space:]]*[=:[:space:]][[:space:]]*//p' stubs/standin.properties | tail -n 1)
for i in $(seq 1 100); do
  [ -f target/standin/data/trust.jks ] && (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break
  sleep 0.2
done
java -Djavax.net.ssl.trustStore=target/standin/data/trust.jks -Djavax.net.ssl.trustStorePassword=changeit -jar target/dftpdi.jar
