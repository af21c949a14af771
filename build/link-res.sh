#!/usr/bin/env bash
# Run by Maven at generate-sources, from the project's root, after the AARs are copied to target/aars
# and target/test-aars. Unpacks each AAR's classes into target/classes (test ones into
# target/test-classes), links src/main/res with the main AARs' res through Debian's aapt into R
# classes and a resource apk, and tells Robolectric where they are.
set -euo pipefail
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 folder of AARs, $2 class output folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    tmp=$(mktemp -d)
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    rm -rf "$tmp"
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"

# A copy of each main AAR's res, written the way aapt v1 reads it.
res=$t/aar-res
rm -rf "$res"
mkdir -p "$res"
dirs=(-S "$root/src/main/res")
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$res/$name" 2>/dev/null || true
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$res/$name/AndroidManifest.xml" | head -n 1)")
  [ -d "$res/$name/res" ] || continue
  find "$res/$name/res" -name '*.xml' -path '*/values*' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
  dirs+=(-S "$res/$name/res")
done

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M "$root/src/main/AndroidManifest.xml" "${dirs[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.dorrenor.app
EOF
