#!/usr/bin/env bash
# Makes the backend stand-in's TLS certificate for the placeholder host names in stubs/hosts, and
# a trust store holding it, under target/ (no key is committed).
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/truststore.p12 ] && exit 0
mkdir -p target
names=$(awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' stubs/hosts)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.server.example" \
  -ext "SAN=${names%,}" -keystore target/backend.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore target/backend.p12 -storepass changeit -file target/backend.cer
keytool -importcert -noprompt -alias backend -file target/backend.cer -keystore target/truststore.p12 \
  -storetype PKCS12 -storepass changeit
