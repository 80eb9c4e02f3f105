#!/usr/bin/env bash
# Starts, stops and fills the stand-in chat server (Debian's prosody with prosody.cfg.lua here).
#   xmpp.sh start [DIR]            certificate + truststore in DIR (kept if there), prosody on 127.0.0.1:5222
#   xmpp.sh stop [DIR]
#   xmpp.sh register USER PASS [DIR]
# DIR defaults to $TMPDIR/selmevex-xmpp; the JVM trusts the server through DIR/truststore.jks
# (-Djavax.net.ssl.trustStore=DIR/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit).
set -euo pipefail
CFG="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
export SELMEVEX_XMPP_HOST="${SELMEVEX_XMPP_HOST:-localhost}"
cmd="$1"; shift
[ "$cmd" = register ] && { user="$1"; pass="$2"; shift 2; }
export SELMEVEX_XMPP_DIR="${1:-${TMPDIR:-/tmp}/selmevex-xmpp}"
D="$SELMEVEX_XMPP_DIR"; H="$SELMEVEX_XMPP_HOST"
stop() { [ -f "$D/prosody.pid" ] && kill "$(cat "$D/prosody.pid")" 2>/dev/null; rm -f "$D/prosody.pid"; }
case "$cmd" in
  start)
    stop || true
    # A new server keeps DIR's certificate: a JVM that loaded the truststore once (another
    # Robolectric sandbox of the same run) keeps trusting only that one.
    mkdir -p "$D"
    find "$D" -mindepth 1 -maxdepth 1 ! -name "$H.crt" ! -name "$H.key" ! -name truststore.jks -exec rm -rf {} +
    if [ ! -f "$D/truststore.jks" ] || ! openssl x509 -checkend 86400 -noout -in "$D/$H.crt" >/dev/null 2>&1; then
        rm -f "$D/truststore.jks"
        openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=$H" -addext "subjectAltName=DNS:$H" \
            -keyout "$D/$H.key" -out "$D/$H.crt" 2>/dev/null
        keytool -importcert -noprompt -alias "$H" -file "$D/$H.crt" -keystore "$D/truststore.jks" \
            -storepass changeit >/dev/null 2>&1
    fi
    prosody --config "$CFG" -F >>"$D/prosody.out" 2>&1 &
    for _ in $(seq 50); do
        (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && { echo "$D"; exit 0; }
        sleep 0.2
    done
    echo "prosody did not start, see $D/prosody.out" >&2; exit 1 ;;
  stop) stop ;;
  register) prosodyctl --config "$CFG" register "$user" "$H" "$pass" ;;
esac
