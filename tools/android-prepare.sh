#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies into the class
# folders, makes the source view without the excluded files, and runs Debian's aapt to make
# the R classes, each program's resource APK and its Robolectric configuration.
# Usage: android-prepare.sh <build dir> <exclude regex>
set -euo pipefail
T=$1
EXCL=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk

# 1. AARs: classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes)
unpack() {
  local scope=$1 out=$2 aar name d j
  mkdir -p "$out" "$T/aar-stamps/$scope"
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ "$scope" = test ] && [ -e "$T/aars/main/$name.aar" ]; then continue; fi
    [ -e "$T/aar-stamps/$scope/$name" ] && continue
    d="$T/aar/$name"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/MANIFEST.MF'
    done
    touch "$T/aar-stamps/$scope/$name"
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

# 2. the source view: links to src/main/java and stubs, less the excluded files
rm -rf "$T/src-view"
for src in "$ROOT/src/main/java" "$ROOT/stubs"; do
  [ -d "$src" ] || continue
  (cd "$src" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
    if [[ "$f" =~ $EXCL ]]; then continue; fi
    mkdir -p "$T/src-view/$(dirname "$f")"
    ln -sf "$src/$f" "$T/src-view/$f"
  done
done

# 3. aapt: R for our packages and every AAR package, one resource APK per program
RES=(-S "$ROOT/src/main/res")
PKGS=ch.pete.wakeupwell.library
for m in "$T"/aar/*/AndroidManifest.xml; do
  d=$(dirname "$m")
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
config() { # manifest apk file
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ch.pete.wakeupwell\n' "$1" "$2" > "$3"
}
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/phone.apk"
config "$ROOT/src/main/AndroidManifest.xml" "$T/phone.apk" "$T/test-classes/com/android/tools/test_config.properties"
if [ -f "$ROOT/src/watch/AndroidManifest.xml" ]; then
  aapt package -f --auto-add-overlay -M "$ROOT/src/watch/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
    -I "$FW" -F "$T/watch.apk"
  config "$ROOT/src/watch/AndroidManifest.xml" "$T/watch.apk" "$T/test-classes/watch_test_config.properties"
fi
