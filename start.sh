#!/usr/bin/env bash
# Starts the app as its host does (here: Robolectric), with the stand-in resource server on 127.0.0.1.
#   bash start.sh [ActivityClass] [RUNS]
# ActivityClass defaults to the launcher (gui.activity.MainActivity); a short name is taken from
# ua.com.brivemex.md2genemulator.gui.activity. RUNS (default 1) starts it that many times in one
# app process, as a user opening it again. Prints each screenshot's path and the screen shown.
set -euo pipefail
cd "$(dirname "$0")"
activity=${1:-MainActivity}
[[ $activity == *.* ]] || activity=ua.com.brivemex.md2genemulator.gui.activity.$activity
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="$activity" -Dstart.runs="${2:-1}" -DtrimStackTrace=false 2>&1 |
  grep -E "^(START|SHOT|SCREEN|ERROR)|Exception|Tests run:.*Fail" || true
