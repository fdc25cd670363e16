#!/usr/bin/env bash
# Build step that Maven runs (pom.xml). Without --test: puts the classes of the unpacked AARs
# (target/aars) on the class path and runs aapt over src/main/res and the AARs' resources, giving
# R for the app and each AAR package and the resource package that Robolectric loads; makes the
# stand-in servers' key pair (target/standin.p12, also the tests' trust store) and the tests' hosts
# file (target/hosts). With --test:
# the test-only AARs' classes, and the test_config.properties that points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
unpack() { # each AAR in $1 into a folder of its name, and its classes.jar into $2, once
    for a in "$1"/*.aar; do
        d=${a%.aar}
        [ -f "$d/.unpacked" ] && continue
        mkdir -p "$d" && (cd "$d" && jar xf "$a")
        [ ! -f "$d/classes.jar" ] || (cd "$2" && jar xf "$d/classes.jar")
        touch "$d/.unpacked"
    done
}
if [ "${1:-}" = --test ]; then
    mkdir -p "$t/test-classes/com/android/tools"
    unpack "$t/test-aars" "$t/test-classes"
    printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=net.dradelio.android\n' \
        "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
    exit 0
fi
mkdir -p "$t/classes" "$t/generated-sources/r"
[ -f "$t/standin.p12" ] || keytool -genkeypair -keystore "$t/standin.p12" -storetype PKCS12 -storepass standin \
    -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=panel.example \
    -ext SAN=dns:panel.example,dns:panel.provider-backend.example
# The tests' hosts file: the stand-in hosts, and this machine's name (a connection to 0.0.0.0, the
# local P2P engine's address, looks it up)
{ cat stubs/standin/hosts; echo "127.0.0.1 $(uname -n)"; } > "$t/hosts"
unpack "$t/aars" "$t/classes"
res=() packages=()
for d in "$t"/aars/*/; do
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I "$1" -F "$t/resources.ap_"
