#!/usr/bin/env python3
"""Finds the files (of src/main/java and stubs/java) that compile now and rewrites build-excludes.txt to list the rest.

Starts from every file of src/main/java and stubs/java (less the paths in KEEP_OUT below the header of
build-excludes.txt, if any) and leaves out, round by round, each file that Kotlin or javac reports an
error in, until `mvn compile` passes. Usage: tools/fit.py [BUILD_DIR] [--more]   (default /tmp/b-fit)
--more starts from the present list and only adds to it (quick, after a change that broke the build).
--out=FILE writes the list to FILE instead of build-excludes.txt (a trial that changes nothing).
"""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
args = [a for a in sys.argv[1:] if not a.startswith("--")]
out_file = next((a[6:] for a in sys.argv if a.startswith("--out=")), "build-excludes.txt")
build = os.path.abspath(args[0] if args else "/tmp/b-fit")
listfile = "build-excludes.txt"
header = [l for l in open(listfile) if l.startswith("#")]
src = "src/main/java"
def files():
    return sorted(os.path.relpath(os.path.join(d, f), top) for top in (src, "stubs/java")
                  for d, _, fs in os.walk(top) for f in fs if f.endswith((".java", ".kt")))
every = files()
out = {l.strip() for l in open(listfile) if l.strip() and not l.startswith("#")} if "--more" in sys.argv else set()
pat_kt = re.compile(r"file://" + re.escape(build) + r"/src/(\S+?\.kt):\d+:\d+ ")
pat_java = re.compile(re.escape(build) + r"/src/(\S+?\.java):\[\d+,\d+\]")
exl = os.path.join(build, "fit-excludes.txt")
os.makedirs(build, exist_ok=True)
def clean():
    """Drops the classes compiled from the project's sources (not the libraries' unzipped ones)."""
    cls = os.path.join(build, "classes")
    for top in ("app", "core", "com/calldorado", "com/jalralin"):
        subprocess.run(["rm", "-rf", os.path.join(cls, top)])
    for d, _, fs in os.walk("stubs/java"):
        for f in fs:
            base = os.path.join(cls, os.path.relpath(d, "stubs/java"), f.rsplit(".", 1)[0])
            subprocess.run("rm -f %s.class %s\\$*.class" % (base, base), shell=True)
for rnd in range(60):
    clean()
    open(exl, "w").write("".join(p + "\n" for p in sorted(out)))
    r = subprocess.run(["mvn", "-B", "-q", "compile", "-Dbuild.dir=" + build, "-Dexcludes.file=" + exl],
                       capture_output=True, text=True)
    log = r.stdout + r.stderr
    bad = set(pat_kt.findall(log)) | set(pat_java.findall(log))
    every = files()
    bad = {b for b in bad if b in every}
    print(f"round {rnd}: {len(every) - len(out)} in, {len(bad)} with errors", flush=True)
    if r.returncode == 0:
        break
    if not bad:
        sys.stdout.write(log[-3000:])
        sys.exit("fit: the build fails outside src/main/java (stubs/ or resources): mend that first")
    out |= bad
open(out_file, "w").write("".join(header) + "".join(p + "\n" for p in sorted(out)))
print(f"{len(every) - len(out)} of {len(every)} files compile; {len(out)} kept out")
