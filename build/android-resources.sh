#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that Maven resolved, puts their classes on the
# main or test class path, makes R for the app and every library package with Debian's aapt, and
# tells Robolectric where the manifest and the resource apk are.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
res=()
pkgs=()

# $1: file with the AAR paths, $2: folder their classes go to, $3: "res" to link their resources
unpack() {
    mkdir -p "$2"
    for aar in $(tr ':' ' ' < "$1"); do
        d=$t/aars/$(basename "$aar" .aar)
        [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd "$2" && jar xf "$j")
        done
        rm -rf "$2/META-INF"
        if [ "$3" = res ]; then
            [ -d "$d/res" ] && res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

unpack "$t/aars-main.txt" "$t/classes" res
unpack "$t/aars-test.txt" "$t/test-classes" none

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --custom-package mibevan.instasaver --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=mibevan.instasaver
PROPS
