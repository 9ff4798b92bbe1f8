#!/usr/bin/env bash
# Starts the app as its host does (here: Robolectric), with the stand-in resource server on 127.0.0.1.
#   bash start.sh [ActivityClass[,ActivityClass...]] [RUNS]
# ActivityClass defaults to the launcher (gui.activity.MainActivity); a short name is taken from
# ua.com.brivemex.md2genemulator.gui.activity. Several, comma-separated, are started one after the
# other in one app process; RUNS (default 1) repeats that, as a user opening the app again.
# Prints each screenshot's path and the screen shown.
set -euo pipefail
cd "$(dirname "$0")"
activity=
IFS=, read -r -a names <<< "${1:-MainActivity}"
for name in "${names[@]}"; do
  [[ $name == *.* ]] || name=ua.com.brivemex.md2genemulator.gui.activity.$name
  activity=${activity:+$activity,}$name
done
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="$activity" -Dstart.runs="${2:-1}" -DtrimStackTrace=false 2>&1 |
  grep -E "^(START|SHOT|SCREEN|ERROR)|Exception|Tests run:.*Fail" || true
