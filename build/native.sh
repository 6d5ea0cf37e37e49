#!/bin/bash
# Builds the stand-in native engines (stubs/native) for this machine's JVM, Arm or x86:
#   native.sh BUILD_DIR JAVA_HOME   writes BUILD_DIR/native/lib{makeup,FacialOutline,facebeautify_4}.so
# MakeUpEngine loads all three; the makeup one holds the code, the other two are empty.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$1/native
J=$2
mkdir -p "$T"
SRC=stubs/native/makeup_standin.c
if [ ! -f "$T/libmakeup.so" ] || [ "$SRC" -nt "$T/libmakeup.so" ]; then
  gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" "$SRC" -o "$T/libmakeup.so" -lm
  echo 'void facial_standin(void) {}' | gcc -shared -fPIC -x c - -o "$T/libFacialOutline.so"
  echo 'void beautify_standin(void) {}' | gcc -shared -fPIC -x c - -o "$T/libfacebeautify_4.so"
fi
