#!/usr/bin/env bash
# Build step run by Maven (antrun): unpacks the AARs that Maven copied but cannot put on a class
# path (their classes.jar and libs/*.jar go into target/classes, or target/test-classes for test
# AARs), then runs Debian's aapt: R.java for the app and the support libraries, the app's
# resources.ap_, and test-resources.ap_ for Robolectric with src/test/res laid over src/main/res.
set -euo pipefail
aars=$1 gen=$2 framework=$3
lib_res=()
for scope in main test; do
  out=target/classes; [ "$scope" = test ] && out=target/test-classes
  mkdir -p "$out"
  [ -d "$aars/$scope" ] || continue
  while IFS= read -r aar; do
    dir=$aars/unpacked/${aar#"$aars"/}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit 11: a jar that holds nothing but META-INF
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then lib_res+=(-S "$dir/res"); fi
  done < <(find "$aars/$scope" -name '*.aar' | sort)
done
mkdir -p "$gen"
common=(package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -A src/main/assets)
aapt "${common[@]}" -m -J "$gen" -S src/main/res "${lib_res[@]}" -F target/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat
aapt "${common[@]}" -S src/test/res -S src/main/res "${lib_res[@]}" -F target/test-resources.ap_
