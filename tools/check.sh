#!/usr/bin/env bash
# Compiles every Java file of src/main/java and stubs/java (none left out; Kotlin files are not compiled,
# so Java calls into Kotlin classes show as errors) and prints javac's errors, for the files whose paths
# (under src/main/java) start with one of the given prefixes, or for all files when none is given.
# Usage: tools/check.sh BUILD_DIR [PREFIX ...]      e.g. tools/check.sh /tmp/b1 com/calldorado/ui/wic
# BUILD_DIR must have been built once by `mvn -Dbuild.dir=BUILD_DIR generate-sources` (AARs, R).
set -uo pipefail
cd "$(dirname "$0")/.."
T=$1; shift
bash tools/prepare.sh "$T" /dev/null >/dev/null 2>"$T/prepare.err" || { cat "$T/prepare.err"; exit 1; }
[ -f "$T/cp.txt" ] || mvn -q -B dependency:build-classpath -Dbuild.dir="$T" -Dmdep.outputFile="$T/cp.txt" >/dev/null
CP="$(tr ':' '\n' < "$T/cp.txt" | grep -v '\.aar$' | tr '\n' ':')$T/classes"
find "$T/src" "$T/generated-sources/r" -name '*.java' > "$T/files.txt"
rm -rf "$T/check-out"; mkdir -p "$T/check-out"
javac -nowarn -proc:none -Xmaxerrs 100000 -encoding UTF-8 -d "$T/check-out" -cp "$CP" @"$T/files.txt" > "$T/javac.txt" 2>&1
python3 - "$T" "$@" <<'P'
import re, sys
t, prefixes = sys.argv[1], sys.argv[2:]
out, keep, files = [], False, set()
for line in open(t + "/javac.txt", encoding="utf-8", errors="replace"):
    m = re.match(re.escape(t) + r"/src/(\S+?\.java):\d+: error:", line)
    if m:
        keep = not prefixes or any(m.group(1).startswith(p) for p in prefixes)
        if keep: files.add(m.group(1))
    elif re.match(r"\d+ errors?$", line.strip()):
        keep = False
    if keep: out.append(line.replace(t + "/src/", ""))
sys.stdout.write("".join(out))
print(f"{sum(1 for l in out if ': error:' in l)} errors in {len(files)} files")
P
