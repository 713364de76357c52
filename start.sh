#!/usr/bin/env bash
# Starts the program here: the replacement server on 127.0.0.1:8765 with server-root/, then
# LoadingScreenActivity under Robolectric; each screen's texts are printed, its picture saved under
# target/screens/. Another server folder: ./start.sh -Dserver.root=DIR; "open with" a file first:
# ./start.sh -Dopen.with=FILE
cd "$(dirname "$0")"
mkdir -p server-root
exec mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "$@"
