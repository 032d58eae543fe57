#!/usr/bin/env bash
# Starts the stand-in servers (a stand-in for the company backend: stubs/Backend.java on
# 127.0.0.1:443, and prosody on 5222), idempotently: installs prosody, maps the hosts to
# 127.0.0.1 in /etc/hosts, makes the certificate and trust store, starts what is not running.
# Pids, logs, keystores in stubs/run/. Stop with stubs/stop.sh.
set -euo pipefail
S="$(cd "$(dirname "$0")" && pwd)"
RUN="$S/run"
CFG="$S/prosody.cfg.lua"
HOSTS="portal.example push.example im.example app-backend.example pbx-gateway.example files.example
 avatarserver.example maps.googleapis.com xmpp.example conference.xmpp.example"
mkdir -p "$RUN"

if ! command -v prosody >/dev/null; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -qq prosody >/dev/null || { apt-get update -qq && apt-get install -y -qq prosody >/dev/null; }
fi

for h in $HOSTS; do
  awk -v h="$h" '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) if ($i == h) f = 1 } END { exit !f }' /etc/hosts \
    || echo "127.0.0.1 $h" >> /etc/hosts
done

if [ ! -f "$RUN/truststore.jks" ]; then
  rm -f "$RUN/server.p12" "$RUN/cert.pem"
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=portal.example" \
    -ext "SAN=${SAN%,}" -keystore "$RUN/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -rfc -alias backend -keystore "$RUN/server.p12" -storepass changeit -file "$RUN/cert.pem" 2>/dev/null
  # the JDK's CA certificates too, so other HTTPS keeps working in the tests' JVM
  CACERTS="$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/lib/security/cacerts"
  [ -f "$CACERTS" ] && keytool -importkeystore -noprompt -srckeystore "$CACERTS" -srcstorepass changeit \
    -destkeystore "$RUN/truststore.jks" -deststoretype JKS -deststorepass changeit >/dev/null 2>&1 || true
  keytool -importcert -noprompt -alias symphony-backend -file "$RUN/cert.pem" -keystore "$RUN/truststore.jks" \
    -storetype JKS -storepass changeit >/dev/null 2>&1
fi

alive() { [ -f "$1" ] && kill -0 "$(cat "$1")" 2>/dev/null; }
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() { # port pidfile name
  for _ in $(seq 1 120); do up "$1" && alive "$2" && return 0; sleep 0.5; done
  echo "start.sh: $3 did not come up on port $1 (log in $RUN)" >&2; exit 1
}

if ! alive "$RUN/prosody.pid"; then
  if up 5222; then echo "start.sh: port 5222 is taken by another process" >&2; exit 1; fi
  rm -rf /tmp/symphony-prosody && mkdir -p /tmp/symphony-prosody
  : > "$RUN/groups.txt"
  prosody --config "$CFG" -D
fi
wait_for 5222 "$RUN/prosody.pid" prosody

if ! alive "$RUN/backend.pid"; then
  if up 443; then echo "start.sh: port 443 is taken by another process" >&2; exit 1; fi
  setsid nohup bash -c 'echo $$ > "$0/backend.pid"; exec java "$1/Backend.java" "$1/backend-seed.txt" "$0/server.p12" "$2"' \
    "$RUN" "$S" "$CFG" >> "$RUN/backend.log" 2>&1 < /dev/null &
fi
wait_for 443 "$RUN/backend.pid" backend
echo "stand-ins up: backend pid $(cat "$RUN/backend.pid") on 443, prosody pid $(cat "$RUN/prosody.pid") on 5222"
