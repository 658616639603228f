#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts the classes of the androidx AARs into the build,
# compiles the app's resources with Debian's aapt into R and target/resources.ap_, and tells Robolectric
# where the manifest and the resource apk are.
set -euo pipefail
base=${1:-$(pwd)}
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-res"

resdirs=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  out="$target/aar-res/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    (cd "$out" && jar xf "$aar")
    [ -f "$out/classes.jar" ] && (cd "$target/classes" && jar xf "$out/classes.jar")
  fi
  [ -d "$out/res" ] && resdirs+=(-S "$out/res")
done
# AARs that only the tests use (androidx.test) go on the test class path alone
for aar in "$target"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  [ -e "$target/aars/$name.aar" ] && continue
  out="$target/aar-res/test-$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    (cd "$out" && jar xf "$aar")
    [ -f "$out/classes.jar" ] && (cd "$target/test-classes" && jar xf "$out/classes.jar")
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages androidx.appcompat \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galratix.SpeedChangeMusicPlayer
PROPS
