#!/usr/bin/env bash
# Stand-in for the app's servers (not a rebuild of them), written for local runs and tests:
# makes OUTDIR/server.p12 (self-signed key for the stand-in) and OUTDIR/trust.p12 (its certificate only).
# Usage: make-tls.sh OUTDIR   (password "changeit"; does nothing if both files exist)
set -euo pipefail
out="${1:?usage: make-tls.sh OUTDIR}"
here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
if [ -f "$out/server.p12" ] && [ -f "$out/trust.p12" ]; then exit 0; fi
kt() { local o; o=$(keytool "$@" 2>&1) || { echo "$o" >&2; return 1; }; }
rm -f "$out/server.p12" "$out/trust.p12" "$out/server.crt"
# SAN: every host name in the hosts file beside this script, plus 127.0.0.1.
san="ip:127.0.0.1"
for h in $(awk '!/^#/ && NF>1 { for (i = 2; i <= NF; i++) print $i }' "$here/hosts" | sort -u); do
  san="$san,dns:$h"
done
kt -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=panel.vendor.example, O=stand-in" -ext "SAN=$san" \
  -ext "KU=digitalSignature,keyEncipherment" -ext "EKU=serverAuth" \
  -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
kt -exportcert -alias standin -keystore "$out/server.p12" -storepass changeit \
  -rfc -file "$out/server.crt"
kt -importcert -noprompt -alias standin -file "$out/server.crt" \
  -storetype PKCS12 -keystore "$out/trust.p12" -storepass changeit
