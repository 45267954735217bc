#!/usr/bin/env bash
# Build step run by maven-antrun-plugin (generate-sources):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes reach target/classes,
#     their resources and manifests feed aapt;
#  2. runs Debian's aapt: R.java for the app and the libraries, and target/resources.ap_ for Robolectric;
#     and BuildConfig;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where the resources are.
set -euo pipefail
shopt -s globstar nullglob
root=$(pwd)
t=$root/target
gen=$t/generated-sources
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/aar" "$gen"

# 1. AARs
res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    for jar in "$dir"/libs/*.jar; do { unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }; done
    # aapt refuses strings with several non-positional %s (osmdroid)
    for values in "$dir"/res/values*/*.xml; do
      sed -i 's/<string name=/<string formatted="false" name=/g' "$values"
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# 2. aapt
rm -rf "$gen/r"; mkdir -p "$gen/r"
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$gen/r" -F "$t/resources.ap_"

# BuildConfig, as the Android build would generate it
cat > "$gen/r/com/galnodex/datamobile/trade/BuildConfig.java" <<JAVA
package com.galnodex.datamobile.trade;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
JAVA

# 3. Robolectric's resource configuration
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.galnodex.datamobile.trade
PROPS
