#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every unpacked AAR on the class
# path and compiles all resources with Debian's aapt into the resources apk that Robolectric reads,
# generating R for the app, its modules and each library package.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
modules=com.branelor.modules.baidumap:com.branelor.modules.scalarm:com.branelor.modules.scmicroblog:com.branelor.modules.scpdfviewer:com.branelor.modules.scphotoprintingservice

unpack_classes() { # aar file, class output folder
  local dir="${1%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" "$2"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; }
  done
  return 0
}

res_args=(-S "$base/src/main/res")
packages="$modules"
for file in "$target"/aar/*.aar; do
  unpack_classes "$file" "$target/classes"
  aar="${file%.aar}"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
  fi
done
for file in "$target"/aar-test/*.aar; do
  [ -f "$file" ] && unpack_classes "$file" "$target/test-libs"
done

gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" \
  -F "$target/resources.ap_" --extra-packages "$packages"
