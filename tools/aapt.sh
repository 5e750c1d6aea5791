#!/usr/bin/env bash
# Build step: compiles the Android resources and assets with Debian's aapt into the R classes
# (the app's and the other R packages the code names) and the resources package that Robolectric loads.
# Usage: tools/aapt.sh <build dir> <source dir>...   (run from the project root)
set -euo pipefail
out=$1; shift
assets="$out/merged-assets"; gen="$out/generated-sources/r"
rm -rf "$assets" "$gen"; mkdir -p "$assets" "$gen" "$out/classes/com/android/tools"
res=()
for part in "$@"; do
  if [ -d "$part/src/main/res" ]; then res+=(-S "$part/src/main/res"); fi
  if [ -d "$part/src/main/assets" ]; then cp -r "$part/src/main/assets/." "$assets/"; fi
done
manifest=src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay \
  --extra-packages com.amap.im.demo:com.amap.api.col.navisettings:com.amap.api.navi.view \
  -M "$manifest" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -A "$assets" -F "$out/resources.ap_" "${res[@]}"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$manifest
android_resource_apk=$out/resources.ap_
android_merged_assets=$assets
android_custom_package=com.taldalin.hybrid
PROPS
