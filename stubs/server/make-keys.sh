#!/usr/bin/env bash
# Makes the stand-in server's key pair (target/stub-keystore.p12) and a trust store holding its
# certificate (target/stub-truststore.p12), once. Password: "changeit".
set -euo pipefail
target=$1
[ -f "$target/stub-truststore.p12" ] && exit 0
rm -f "$target/stub-keystore.p12" "$target/stub.cer"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost -storetype PKCS12 -keystore "$target/stub-keystore.p12" \
  -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$target/stub-keystore.p12" -storepass changeit \
  -file "$target/stub.cer"
keytool -importcert -noprompt -alias stub -file "$target/stub.cer" -storetype PKCS12 \
  -keystore "$target/stub-truststore.p12" -storepass changeit
