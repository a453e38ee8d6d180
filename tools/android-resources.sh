#!/usr/bin/env bash
# Puts the support library's AARs to use (Maven can't): each AAR's classes.jar goes into
# target/classes (target/test-classes for test-only AARs), its res/ beside it; then aapt makes R for
# the app and the libraries, and the resource table Robolectric loads.
set -euo pipefail
pkg="$1"
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar-res $t/generated-sources/r
res_args=(); extra=()
for aar in $t/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dest=$t/classes; case "$name" in androidx.test*) dest=$t/test-classes;; esac
  unzip -qo "$aar" classes.jar -d "$t/aar-res/$name" 2>/dev/null && unzip -qo "$t/aar-res/$name/classes.jar" -d "$dest"
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$t/aar-res/$name"
    res_args+=(-S "$t/aar-res/$name/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar-res/$name/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
abs=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$abs/$t/resources.ap_
android_merged_manifest=$abs/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
