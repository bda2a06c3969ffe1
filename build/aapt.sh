#!/usr/bin/env bash
# Explodes the AARs that Maven copied, puts their classes on the class paths and runs aapt:
# R.java for the app and each library package, and the resource apk that Robolectric loads.
# Arguments: project dir, build dir, framework-res.apk, ':'-separated extra R packages.
set -euo pipefail
base=$1 out=$2 framework=$3 packages=$4
mkdir -p "$out/aar" "$out/classes" "$out/aar-classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
explode() { # aar, folder for its classes
  local name dir
  name=$(basename "$1" .aar)
  dir="$out/aar/$name"
  if [ ! -d "$dir" ] || [ "$1" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  fi
  return 0
}
for aar in "$out"/aars/main/*.aar; do explode "$aar" "$out/classes"; done
for aar in "$out"/aars/test/*.aar; do [ -e "$aar" ] && explode "$aar" "$out/aar-classes"; done
res_args=()
for aar in "$out"/aars/main/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  -J "$out/generated-sources/r" \
  --extra-packages "$packages" \
  -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=tools.social.messengerapps
PROPS
