#!/bin/sh
# Runs a class of the project with the real class path: ./run.sh <main class> [args]
cd "$(dirname "$0")" || exit 1
mvn -q -DskipTests compile >&2 || exit 1
exec java --add-exports java.base/com.sun.crypto.provider=ALL-UNNAMED \
  -cp "target/classes:$(cat target/classpath.txt)" "$@"
