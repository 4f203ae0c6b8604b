#!/usr/bin/env bash
# Puts the classes of each AAR dependency on the class path (Maven puts none there) and runs
# Debian's aapt over src/main/res and the AARs' res: R classes for the app and the AARs, and
# the resource APK that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
T=${1:-target}
BASE=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/aar" "$T/generated-sources/aapt"
res=() pkgs=()
unpack() { # aar, folder the classes go to
  local name dir
  name=$(basename "$1" .aar); dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    # aapt v1 takes no <id name="x"/> in values files
    [ -d "$dir/res" ] && { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g'
    touch "$dir/.done"
  fi
}
for aar in "$T"/aars/*.aar; do
  unpack "$aar" "$T/classes"
  dir="$T/aar/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" "$T/test-aar-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}"):com.beltenex.adLibrary
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${res[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" -J "$T/generated-sources/aapt" -F "$T/app.ap_" \
  --extra-packages "$extra"
