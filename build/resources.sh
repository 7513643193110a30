#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, makes R and the resource apk with Debian's aapt,
# and tells Robolectric where they are (com/android/tools/test_config.properties).
set -e
top=$PWD
out=$top/target
rm -rf "$out/aar" && mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=() packages=()
for aar in "$out"/aars/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  # Robolectric's own AARs go on the test class path, the app's on its class path
  case $(basename "$aar") in androidx.test*) classes=$out/test-classes ;; *) classes=$out/classes ;; esac
  unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=edu.zendalix.grafenhorst.tactilevario
PROPERTIES
