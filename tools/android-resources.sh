#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aar-files, puts their classes on the class paths, makes R with Debian's aapt and writes
# the resource settings that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Libraries with resources, each before what it depends on (aapt gives the earlier -S precedence).
RES_LIBS="appcompat appcompat-resources constraintlayout fragment recyclerview core lifecycle-runtime lifecycle-viewmodel savedstate startup-runtime"
PACKAGES=androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:androidx.startup
EXPECTED_AARS=31

aars=("$T"/aar-files/*.aar)
if [ "${#aars[@]}" -ne "$EXPECTED_AARS" ]; then
    echo "expected $EXPECTED_AARS AARs, Maven resolved ${#aars[@]}: check RES_LIBS and the count" >&2
    exit 1
fi
rm -rf "$T/aar"
mkdir -p "$T/classes" "$T/test-classes"
for aar in "${aars[@]}"; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        # androidx.test:monitor is Robolectric's, so its classes go on the test class path only.
        dest=$T/classes
        [ "$name" = monitor ] && dest=$T/test-classes
        (cd "$dest" && jar xf "$dir/classes.jar" && rm -rf META-INF/MANIFEST.MF)
    fi
    if [ -d "$dir/res" ] && grep -rqs 'name=' "$dir/res" && [[ " $RES_LIBS " != *" $name "* ]]; then
        echo "$name has resources that RES_LIBS misses" >&2
        exit 1
    fi
done

# aapt v1 rejects <id name="x"/> and a format on attributes of the android: namespace.
find "$T/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +

args=(-S src/main/res)
for lib in $RES_LIBS; do args+=(-S "$T/aar/$lib/res"); done
[ -d src/main/assets ] && args+=(-A src/main/assets)
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${args[@]}" \
    --extra-packages "$PACKAGES" -J "$T/generated-sources/r" -F "$T/app.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.pelvania.study.russiansignlanguage
PROPS
