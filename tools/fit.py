#!/usr/bin/env python3
"""Finds the first-commit files that compile now and rewrites build-excludes.txt to list the rest.

Starts from every file of src/main/java (less the paths in KEEP_OUT below the header of
build-excludes.txt, if any) and leaves out, round by round, each file that Kotlin or javac reports an
error in, until `mvn compile` passes. Usage: tools/fit.py [BUILD_DIR] [--more]   (default /tmp/b-fit)
--more starts from the present list and only adds to it (quick, after a change that broke the build).
"""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
args = [a for a in sys.argv[1:] if a != "--more"]
build = args[0] if args else "/tmp/b-fit"
listfile = "build-excludes.txt"
header = [l for l in open(listfile) if l.startswith("#")]
src = "src/main/java"
every = sorted(os.path.relpath(os.path.join(d, f), src) for d, _, fs in os.walk(src) for f in fs
               if f.endswith((".java", ".kt")))
out = {l.strip() for l in open(listfile) if l.strip() and not l.startswith("#")} if "--more" in sys.argv else set()
pat_kt = re.compile(r"file://" + re.escape(build) + r"/src/(\S+?\.kt):\d+:\d+ ")
pat_java = re.compile(re.escape(build) + r"/src/(\S+?\.java):\[\d+,\d+\]")
exl = os.path.join(build, "fit-excludes.txt")
os.makedirs(build, exist_ok=True)
for rnd in range(60):
    open(exl, "w").write("".join(p + "\n" for p in sorted(out)))
    r = subprocess.run(["mvn", "-B", "-q", "compile", "-Dbuild.dir=" + build, "-Dexcludes.file=" + exl],
                       capture_output=True, text=True)
    log = r.stdout + r.stderr
    bad = set(pat_kt.findall(log)) | set(pat_java.findall(log))
    bad = {b for b in bad if os.path.exists(os.path.join(src, b))}
    print(f"round {rnd}: {len(every) - len(out)} in, {len(bad)} with errors", flush=True)
    if r.returncode == 0:
        break
    if not bad:
        sys.stdout.write(log[-3000:])
        sys.exit("fit: the build fails outside src/main/java (stubs/ or resources): mend that first")
    out |= bad
open(listfile, "w").write("".join(header) + "".join(p + "\n" for p in sorted(out)))
print(f"{len(every) - len(out)} of {len(every)} files compile; {len(out)} kept out")
