#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars: their classes go into <target>/classes, the
# resources of the support libraries and easypermissions go to aapt, which writes the R classes to
# <target>/generated-sources/r and the resource table to <target>/resources.ap_ for Robolectric.
set -euo pipefail
target=$1 framework=$2
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=() packages=com.dalrolio.timeline
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$target/aar/$name"
  [ -f "$target/aar/$name/classes.jar" ] && unzip -q -o "$target/aar/$name/classes.jar" -d "$target/classes"
  # androidx repeats the support library's resource names: its classes join, its res stays out.
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$target/aar/$name/res" ] && [ -n "$(ls -A "$target/aar/$name/res")" ]; then
    res+=(-S "$target/aar/$name/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/aar/$name/AndroidManifest.xml" | head -n 1)
  fi
done
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$packages" -I "$framework" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dalrolio.timeline
PROPS
