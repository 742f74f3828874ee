#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that it copied to target/aar, puts their classes in
# target/classes, links the app's and their resources with Debian's aapt and compiles the R classes.
set -e
cd target
rm -rf aar-x generated-sources/r && mkdir -p aar-x classes test-classes/com/android/tools generated-sources/r
res=() pkgs=()
for f in aar/*.aar; do
    d=aar-x/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d" && rm "$f"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
    if [ -d "$d/res" ]; then
        # aapt v1 takes no <id name="x"/>.
        find "$d/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    -J generated-sources/r -F resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d classes $(find generated-sources/r -name R.java)
# Robolectric reads the manifest and the linked resources from here.
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$(realpath ../src/main/AndroidManifest.xml)
android_resource_apk=$(realpath resources.ap_)
android_custom_package=com.example.vahta4
END
