#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path (by
# unpacking them into target/classes), runs Debian's aapt over the app's and the AARs' resources
# to make R.java for every package and the resource package that Robolectric reads, and writes
# Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="${1:-$base/target}"
gen="$target/generated-sources/r"
mkdir -p "$target/aar-classes" "$target/test-classes/com/android/tools" "$gen"

# The AARs that Maven copied to target/aar-files, each unpacked into a folder of its own.
for kind in app support; do
  for aar in "$target/aar-files/$kind"/*.aar; do
    dir="$target/aar-$kind/$(basename "$aar" .aar)"
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
  done
done

# Library classes (support-library AARs give their classes only, not their resources), kept
# apart from the app's classes and handed to the compilers and to the tests by pom.xml.
for dir in "$target"/aar-app/* "$target"/aar-support/*; do
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/aar-classes"
  done
done

args=()
packages="com.module.lemlin"
for dir in "$target"/aar-app/*; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done

aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --non-constant-id --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ixronia.hunt
PROPS
