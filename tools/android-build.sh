#!/bin/bash
# Android build steps that Maven has no plugin for, run in generate-sources with the target folder:
# puts the classes of each unpacked AAR on the class path, compiles the AARs' and the app's
# resources with Debian's aapt2, links them into the resource apk that Robolectric loads, and
# writes R.java for the app and for each library package.
set -e
T=$(realpath "$1")
B=$(realpath "$(dirname "$0")/..")
AAR=$T/aar
mkdir -p "$T/classes" "$T/flat" "$T/generated-sources/r" "$T/classes/com/android/tools"

packages="com.evlania.hzuilib:com.evlania.scale_module"
links=()
for f in "$AAR"/*.aar; do
  name=$(basename "$f" .aar)
  d=$AAR/$name
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/libs" ] && for j in "$d"/libs/*.jar; do unzip -qo "$j" -d "$T/classes"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$T/flat/$name.zip" ] || aapt2 compile --dir "$d/res" -o "$T/flat/$name.zip"
    links+=(-R "$T/flat/$name.zip")
  fi
done

rm -f "$T/classes/module-info.class" "$T/classes/META-INF/MANIFEST.MF"

# aapt2 reads no android-all 15 resource table; android-all 14's knows every attribute the
# AndroidX resources use (android:lStar and newer), so it is the framework linked against.
FW=$T/framework/framework-34.apk
if [ ! -f "$FW" ]; then
  rm -rf "$T/framework/x" && mkdir -p "$T/framework/x"
  unzip -qo "$T/framework/android-all-14.jar" AndroidManifest.xml resources.arsc -d "$T/framework/x"
  (cd "$T/framework/x" && zip -q -0 "$FW" AndroidManifest.xml resources.arsc)
fi

rm -f "$T/flat/app.zip"
aapt2 compile --dir "$B/src/main/res" -o "$T/flat/app.zip"
assets=()
[ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
aapt2 link -o "$T/resources.ap_" -I "$FW" --manifest "$B/src/main/AndroidManifest.xml" \
  --java "$T/generated-sources/r" --auto-add-overlay --extra-packages "$packages" \
  "${assets[@]}" "${links[@]}" -R "$T/flat/app.zip"

cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.evlania.slide
PROPS
