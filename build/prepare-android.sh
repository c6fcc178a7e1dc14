#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and links all resources with
# Debian's aapt, which writes R for the app and for each library package.
set -euo pipefail
T=${1:-target}; FW=/usr/share/android-framework-res/framework-res.apk
RES=(); PKGS=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" -0 mp3 -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(printf '%s\n' com.renrerel.devkit "${PKGS[@]}" | sort -u | paste -sd:)" \
  > $T/aapt.log 2>&1 || { grep -v 'libpng warning' $T/aapt.log >&2; exit 1; }
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.zenvidor.hongyan.android
P
