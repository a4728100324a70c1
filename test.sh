#!/usr/bin/env bash
# Builds and runs every test. Maven first fetches what the build needs; the tests then run offline
# in a network namespace that holds only loopback, so that LAN discovery broadcasts stay on this
# machine.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=NoSuchTest -Dsurefire.failIfNoSpecifiedTests=false
unshare -n sh -c 'ip link set lo up && mvn -B -o test'
