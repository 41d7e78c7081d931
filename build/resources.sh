#!/bin/bash
# Run by Maven in generate-sources. Expands the AARs that maven-dependency-plugin copied into
# target/aar (classes.jar into target/classes, test-scope ones into target/test-classes), links
# src/main/res with the libraries' res through Debian's aapt into R.java and target/resources.ap_,
# and points Robolectric at that package through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target="$PWD/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"
res=(-S src/main/res)
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/expanded/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    classes="$target/test-classes"
    if [ -f "$target/aar/main/$name.aar" ]; then
        classes="$target/classes"
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    fi
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/aapt" -F "$target/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.mediacompat
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.mivorio.dev438479.app410123
PROPERTIES
