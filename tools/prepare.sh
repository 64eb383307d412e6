#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml). Stages the sources to compile and links the resources.
#  1. Copies src/main/java and stubs/java into BUILD/src, less the paths in the list (second argument,
#     build-excludes.txt by default) and in the optional third argument, a file with more paths for one
#     build: javac and kotlinc compile BUILD/src.
#  2. Unzips each library AAR's classes onto the class path, links the project's and the libraries'
#     resources with Debian's aapt into R (package com.calldorado.android) and BUILD/resources.ap_, and
#     writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}; LIST=${2:-build-excludes.txt}; EXTRA=${3:-}
rm -rf "$T/src"; mkdir -p "$T/src" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
cp -r src/main/java/. stubs/java/. "$T/src/"
for list in $LIST $EXTRA; do
  [ -f "$list" ] || continue
  { grep -v '^\s*\(#\|$\)' "$list" || true; } | while read -r p; do rm -rf "$T/src/$p"; done
done
res=(); pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; unzip -qo "$a" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || true
    # aapt 1 refuses a format on a platform attribute inside a styleable, and an <id/> without a body
    ls "$d"/res/values*/*.xml >/dev/null 2>&1 && sed -i -E -e 's/<attr format="[a-z|]+" name="android:/<attr name="android:/g' -e 's/<id name="([^"]+)"\s*\/>/<item type="id" name="\1"\/>/g' "$d"/res/values*/*.xml
    # aapt 1 wants a forward id reference written as @+id
    ls "$d"/res/layout*/*.xml >/dev/null 2>&1 && sed -i 's#"@id/#"@+id/#g' "$d"/res/layout*/*.xml
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" 2>/dev/null | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.calldorado.android
P
