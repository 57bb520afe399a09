#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes into the class paths, their res/ for aapt), then runs
# Debian's aapt: R for the app package and the same R for every other package whose R the code or an AAR reads.
set -euo pipefail
target=$1; framework=$2
app_packages=pt.fraunhofer.agenda:pt.fraunhofer.keyboard:pt.fraunhofer.medication:pt.fraunhofer.omron:pt.fraunhofer.questionnaires:pt.fraunhofer.smartcompanion.lib
unpack() { # $1 folder of AARs, $2 class folder; prints "-S res" pairs and collects packages
  find "$1" -name '*.aar' 2>/dev/null | sort | while read -r aar; do
    dir=$target/aar-x/$(basename "$aar" .aar)
    mkdir -p "$dir" "$2"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    echo "$dir"
  done
}
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
res=(); packages=$app_packages
for dir in $(unpack "$target/aar" "$target/classes"); do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && [ "$package" != com.couchbase.lite ] && packages=$packages:$package
done
unpack "$target/aar-test" "$target/test-classes" > /dev/null
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res[@]}" \
  "${assets[@]}" --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=pt.fraunhofer.homesmartcompanion
PROPS
