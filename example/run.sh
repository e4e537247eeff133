#!/usr/bin/env bash
# Runs the example against the stand-ins, which it starts on free ports of this machine:
#   example/run.sh tts "hello world" out.pcm            speak a sentence into a PCM file (22050 Hz)
#   example/run.sh asr in.pcm [socket|http2]            recognise a 16 kHz 16-bit mono PCM file
#   example/run.sh hybrid in.pcm hello [socket|http2]   find the trigger word in a PCM file
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
if [ ! -f "$root/example/target/classpath" ]; then
  (cd "$root" && mvn -q install -DskipTests)
fi
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "$root/example/target/classes:$root/example/target/monitor-aar/classes.jar:$(cat "$root/example/target/classpath")" \
  com.lge.aip.engine.example.Example "$@"
