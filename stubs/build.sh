#!/bin/sh
# Builds the native engine's stand-in, libim360.so, from the C files beside this script, puts
# beside it links, named as LibraryUtil.loadLibs() loads them, to Debian's real libraries.
# Usage: build.sh <output folder> <java home>
set -e
here=$(cd "$(dirname "$0")" && pwd)
out="$1"
mkdir -p "$out"
gcc -shared -fPIC -O1 -Wall -Wno-unused-parameter -o "$out/libim360.so" "$here"/*.c \
	-I"$2/include" -I"$2/include/linux" -I/usr/include/json-c -ljson-c -lm -lpthread
lib=/usr/lib/$(gcc -print-multiarch)
for pair in zlib:libz.so.1 unzip:libminizip.so.1 devIL:libIL.so.1 json:libjson-c.so.5 \
		sqlite:libsqlite3.so.0 openal:libopenal.so.1 webm:libwebm.so.1 vpx:libvpx.so.7 \
		bullet:libBulletDynamics.so.3.24; do
	ln -sf "$lib/${pair#*:}" "$out/lib${pair%%:*}.so"
done
