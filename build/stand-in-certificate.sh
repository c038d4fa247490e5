#!/usr/bin/env bash
# Build step run by Maven: makes the stand-in server's self-signed certificate for localhost
# (target/stand-in.p12) and a trust store holding it (target/stand-in-trust.p12), which the JVM of
# the tests and the start trusts through the javax.net.ssl.trustStore setting.
set -euo pipefail
target="$1"
[ -f "$target/stand-in-trust.p12" ] && exit 0
mkdir -p "$target"
keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost -keystore "$target/stand-in.p12" -storetype PKCS12 \
  -storepass changeit -keypass changeit
keytool -exportcert -alias localhost -keystore "$target/stand-in.p12" -storepass changeit \
  -rfc -file "$target/stand-in.crt"
keytool -importcert -noprompt -alias localhost -file "$target/stand-in.crt" \
  -keystore "$target/stand-in-trust.p12" -storetype PKCS12 -storepass changeit
