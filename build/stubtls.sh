#!/bin/bash
# The stand-in server's https side (stubs/java/stubserver/StubServer.java):
#   stubtls.sh BUILD_DIR JAVA_HOME   writes BUILD_DIR/stubserver.p12 with JAVA_HOME's keytool: a
#       self-signed certificate for every host in stubs/hosts, with its key. The tests' JVM serves with
#       it (javax.net.ssl.keyStore) and trusts it (javax.net.ssl.trustStore), so https URLs reach the
#       stand-in server on port 443.
set -euo pipefail
cd "$(dirname "$0")/.."
K=$1/stubserver.p12
mkdir -p "$1"
if [ ! -f "$K" ] || [ stubs/hosts -nt "$K" ]; then
  rm -f "$K"
  SAN=$(awk '!/^#/ && $2 ~ /^[a-z0-9][a-z0-9.-]*$/ {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
  "$2/bin/keytool" -genkeypair -noprompt -keystore "$K" -storetype PKCS12 -storepass stubserver -keypass stubserver \
    -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubserver -ext "SAN=$SAN" 2>/dev/null
fi
