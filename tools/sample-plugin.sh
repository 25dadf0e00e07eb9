#!/usr/bin/env bash
# Packages the sample plug-in (examples/sampleplugin) as target/plugins/<key>.apk: an apk whose
# manifest aapt writes, carrying the plug-in's classes as classes.jar (the DexClassLoader shadow
# in stubs/ loads them from there). Version 1.0 is also bundled in the app's assets as
# plugins/<key>.apk; <key>-0.9.apk is an older build for the tests.
# Usage: tools/sample-plugin.sh BASEDIR ANDROID_ALL_JAR (run by Maven after compiling).
set -euo pipefail
base=$1; android_all=$2
t=$base/target; src=$base/examples/sampleplugin; out=$t/sampleplugin; key=com.first.sampleplugin
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

rm -rf "$out"; mkdir -p "$out/classes" "$out/assets/plugins" "$t/plugins"
javac -nowarn --release 17 -cp "$t/classes:$android_all" -d "$out/classes" $(find "$src/java" -name '*.java')
(cd "$out/classes" && jar cf ../classes.jar .)
for v in 1.0 0.9; do
  apk=$t/plugins/$key-$v.apk
  aapt package -f -M "$src/AndroidManifest.xml" -I "$fw" --version-code 1 --version-name "$v" -F "$apk"
  (cd "$out" && aapt add "$apk" classes.jar > /dev/null)
done
mv "$t/plugins/$key-1.0.apk" "$t/plugins/$key.apk"

cp "$t/plugins/$key.apk" "$out/assets/plugins/"
cd "$out"
aapt remove "$t/android/resources.ap_" "assets/plugins/$key.apk" > /dev/null 2>&1 || true
aapt add "$t/android/resources.ap_" "assets/plugins/$key.apk" > /dev/null
