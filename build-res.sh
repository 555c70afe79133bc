#!/bin/bash
# Builds the Android resources with Debian's aapt (v1), called by Maven in generate-sources:
# Usage: build-res.sh [build directory, default target]
#   target/res/base.apk  package 0x7f (src/main/res; fixed ids in res/values/public.xml), R.java;
#     assets: the AMap SDK's and src/main/assets (the images the Google map pages load)
#   target/generated-resources/bundle-res.apk  package 0x36 (src/main/res-bundle), built as a shared
#     library against the base, then given its package id; CtripBaseApplication adds it at start
#   target/generated-resources/com/android/tools/test_config.properties: where Robolectric finds them
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
T=$(realpath -m "${1:-target}"); G=$T/generated-resources
mkdir -p $T/res $T/generated-sources/r $G/com/android/tools
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -A $T/jar-assets/assets -A src/main/assets -I $FW \
  -J $T/generated-sources/r --extra-packages ctrip.android.hotel.view -F $T/res/base.apk --auto-add-overlay
aapt package -f --shared-lib -M src/main/bundle/AndroidManifest.xml -S src/main/res-bundle \
  -I $FW -I $T/res/base.apk -F $G/bundle-res.apk
python3 set_pkg_id.py $G/bundle-res.apk 0x36
cat > $G/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/res/base.apk
android_custom_package=ctrip.android.hotel.map
EOP
for a in $T/aar/*.aar; do [ -e "$a" ] || continue; unzip -o -q -p "$a" classes.jar > "${a%.aar}.jar"; done
