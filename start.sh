#!/usr/bin/env bash
# The README's start: builds, then runs MainActivity under Robolectric, driven by commands on
# standard input. "./start.sh" runs the QA build, "./start.sh release" the release build.
set -e
cd "$(dirname "$0")"
mvn -q test-compile < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false \
	-cp "target/classes:target/test-classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
	com.soltazo.inkpanic.Start "$@"
