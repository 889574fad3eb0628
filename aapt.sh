#!/usr/bin/env bash
# Run by Maven in generate-sources, after target/aars.txt lists the aar files: unpacks their
# classes into target/classes and makes R (target/r) and the resource package that Robolectric
# loads (target/app.ap_) with Debian's aapt, from the app's res/ and the aars' res/.
set -e
cd "$(dirname "$0")/target"
rm -rf aar r && mkdir -p aar r classes test-classes/com/android/tools
res=(-S ../src/main/res) packages=()
for aar in $(tr : ' ' < aars.txt); do
  dir=aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  [ ! -s "$dir/R.txt" ] || packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# aapt writes a Manifest.java beside each R.java; the app's own one is in src/main/java
find r -name Manifest.java -delete
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.weldabex.messenger\n' \
  "$PWD/app.ap_" "$(cd ../src/main && pwd)/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
