#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the unpacked AARs on the class paths,
# links src/main/res with every AAR's res through Debian's aapt (R for the app and each library package),
# and writes the test_config.properties through which Robolectric finds the linked resources.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-res"

unpack_classes() { # $1 = unpacked AAR, $2 = class folder
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    rc=0
    unzip -qqo "$jar" -d "$2" || rc=$? # 1: only warnings, such as an empty classes.jar
    [ "$rc" -le 1 ]
  done
}

for kind in aar test-aar; do # unpack each copied AAR into its own folder
  for file in "$t/$kind-files"/*.aar; do
    [ -f "$file" ] || continue
    dir="$t/${kind}s/$(basename "$file" .aar)"
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$file" -d "$dir"; }
  done
done

packages=()
res=(-S "$root/src/main/res")
for aar in "$t"/aars/*/; do
  aar=${aar%/}
  name=$(basename "$aar")
  unpack_classes "$aar" "$t/classes"
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages+=("$package")
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
  rm -rf "$t/aar-res/$name"
  cp -r "$aar/res" "$t/aar-res/$name"
  # aapt v1 rejects a few things that newer AAR resources hold
  find "$t/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e '/<attr name="android:lStar"\/>/d' {} +
  find "$t/aar-res/$name" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  res+=(-S "$t/aar-res/$name")
done
for aar in "$t"/test-aars/*/; do
  [ -d "$aar" ] && unpack_classes "${aar%/}" "$t/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m -J "$t/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$framework" -F "$t/resources.ap_"

# android:lStar (API 31) is dropped above, as aapt links against API 29; androidx.core still reads
# R.styleable.ColorStateListItem_android_lStar and falls back to app:lStar, so give it that index.
find "$t/generated-sources/r" -name R.java -exec sed -i -E \
  's/^( *)public static (final )?int ColorStateListItem_lStar ?= ?([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar = \3;/' {} +

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=pridatix.india.independenceday2018.status
PROPS
