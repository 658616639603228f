#!/usr/bin/env bash
# Build step run by Maven at generate-sources: compiles the native player stand-in (stubs/native) with gcc
# for this machine (x86 or Arm) into target/native, with the six libraries the player loads first as empty
# shared objects. Tests and the start command pass target/native as java.library.path.
set -euo pipefail
base=${1:-$(pwd)}
out="$base/target/native"
mkdir -p "$out"
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for lib in avutil-54 swresample-1 avcodec-56 avformat-56 swscale-3 soundtouch; do
  gcc -shared -fPIC -x c /dev/null -o "$out/lib$lib.so"
done
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
  "$base/stubs/native/jnimediaplayer.c" -o "$out/libjnimediaplayer.so" -lpthread
