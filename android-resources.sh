#!/usr/bin/env bash
# Run by Maven in generate-sources. Unzips the androidx AARs that the dependency plugin copied to
# target/aars (and aars-test), puts their classes into target/classes, and builds R (for the project and for every
# AAR with resources) and the resource APK that Robolectric loads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 does not know the <id name="x"/> tag
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item name="\1" type="id"\/>/g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
# AARs that only the tests need (Robolectric brings them) go to the test class path, the first
# argument
tests="$1"
mkdir -p "$tests"
for aar in "$t"/aars-test/*.aar; do
  [ -e "$aar" ] || continue
  d="$t/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" classes.jar -d "$d"
  unzip -qo "$d/classes.jar" -d "$tests"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
# the tests' resource APK also holds the assets a game would ship (src/test/assets)
cp "$t/resources.ap_" "$t/test-resources.ap_"
if [ -d src/test/assets ]; then
  (cd src/test && find assets -type f | sort | xargs aapt add -v "../../$t/test-resources.ap_" > /dev/null)
fi
# the example game's resource APK: its own manifest and assets over the same resources
if [ "${2:-}" = example ]; then
  aapt package -f -M example/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    -A example/assets -I /usr/share/android-framework-res/framework-res.apk -F "$t/example-resources.ap_"
fi
