#!/usr/bin/env bash
# The start. Stand-in for the app's file server: python3's static HTTP server on 127.0.0.1 for
# stubs/files (label.txt, index0.txt and the data files it names, all made up); then the app,
# launched in Robolectric (StartApp) with its "server" setting pointed at the stand-in.
set -e
cd "$(dirname "$0")/.."
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/files >/dev/null 2>&1 &
trap 'kill $!' EXIT
mvn -B -q test -Dtest=StartApp -Dserver=http://127.0.0.1:8765/
