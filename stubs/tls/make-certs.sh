#!/bin/bash
# Makes the stand-in server's certificate (server.p12) for the fixed https hosts the app calls, and
# the trust store (trust.p12) the test and start JVMs use. Run once; the outputs are kept here.
set -euo pipefail
cd "$(dirname "$0")"
rm -f server.p12 trust.p12 standin.pem
SAN="dns:maps.googleapis.com,dns:api.postmon.com.br,dns:graph.facebook.com,dns:localhost,ip:127.0.0.1"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -startdate "2000/01/01 00:00:00" \
  -validity 36500 -dname "CN=stand-in" -ext "SAN=$SAN" \
  -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore server.p12 -storepass changeit -rfc -file standin.pem
keytool -importcert -noprompt -alias standin -file standin.pem -keystore trust.p12 -storetype PKCS12 -storepass changeit
rm standin.pem
