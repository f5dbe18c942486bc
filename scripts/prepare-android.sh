#!/bin/bash
# Unpacks the AARs and the apklib that Maven copied to target/, puts their classes on the
# compile and test classpath, and runs Debian's aapt to write R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/generated-sources/apklib/com/viewpagerindicator

unpack() { # $1 aar, $2 classes destination, $3 folder to unpack into
  local name dir
  name=$(basename "$1"); name=${name%.*}; dir=$3/$name
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && case "$jar" in *android-support-v4.jar) ;; *) unzip -q -o "$jar" -d "$2" ;; esac
  done
  return 0
}
for aar in $T/aar-files/*.aar; do unpack "$aar" $T/classes $T/aars; done
for aar in $T/test-aar-files/*.aar; do unpack "$aar" $T/test-classes $T/test-aars; done

vpi=$T/aars/viewpagerindicator
rm -rf $vpi; mkdir -p $vpi; unzip -q -o $T/aar-files/viewpagerindicator.apklib -d $vpi
cp $vpi/src/com/viewpagerindicator/CirclePageIndicator.java $vpi/src/com/viewpagerindicator/PageIndicator.java \
   $T/generated-sources/apklib/com/viewpagerindicator/

res=(-S src/main/res)
pkgs=()
for dir in $T/aars/*; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
assets=()
[ -d src/main/assets ] && [ -n "$(ls -A src/main/assets)" ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
# The checked-in Manifest.java holds the app's permission constant; drop aapt's copies.
find $T/generated-sources/r -name Manifest.java -delete
