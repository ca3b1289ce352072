#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (app: onto target/classes, test-only: onto target/test-classes),
# links the app's and the AARs' resources with Debian's aapt into R and target/resources.ap_,
# and writes the test_config.properties through which Robolectric finds them.
set -e
aars=$1; out=$2
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=(); pkgs=()
for kind in app test; do
  for f in "$aars/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d=$aars/x/$(basename "$f" .aar); rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then
      dest=$out/classes; [ $kind = app ] || dest=$out/test-classes
      unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'
    fi
    if [ $kind = app ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 rejects <id name="x"/>
      find "$d/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$extra" -F "$out/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=norlarix.pccdev\n' \
  "$PWD/src/main/AndroidManifest.xml" "$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
