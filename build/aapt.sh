#!/bin/sh
# Makes R for the app, for com.behance.sdk (the app reads its ids text/image) and for each library
# AAR that ships resources (an R.txt), and the resource APK that Robolectric reads.
# Usage: build/aapt.sh AAR_DIR TARGET_DIR FRAMEWORK_APK
set -e
aars="$1"; target="$2"; framework="$3"
res_args=""; packages=""
for r in "$aars"/*/R.txt; do
  lib=$(dirname "$r")
  [ -d "$lib/res" ] && res_args="$res_args -S $lib/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
  packages="${packages:+$packages:}$pkg"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res_args -A src/main/assets \
  --extra-packages "$packages:com.behance.sdk" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# the committed socialmatic_mob/Manifest.java is the one Manifest class
rm -f "$target/generated-sources/r/com/jalrorix/socialmatic_mob/Manifest.java"
