#!/usr/bin/env bash
# Stops the stand-in servers that stubs/start.sh started (the backend stand-in and prosody), by
# the pids it wrote to stubs/run/.
RUN="$(cd "$(dirname "$0")" && pwd)/run"
for name in backend prosody; do
  f="$RUN/$name.pid"
  [ -f "$f" ] || continue
  pid="$(cat "$f")"
  if kill "$pid" 2>/dev/null; then
    for _ in $(seq 1 40); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
    kill -9 "$pid" 2>/dev/null || true
    echo "stopped $name (pid $pid)"
  fi
  rm -f "$f"
done
