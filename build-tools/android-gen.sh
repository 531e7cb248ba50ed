#!/bin/bash
# Maven's generate-sources step: unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}
# (classes into the class folders, res for aapt), then makes R with Debian's aapt and the AIDL classes with aidl.
# Usage: android-gen.sh <basedir> <target dir>
set -e
base=$1; target=$2
cd "$target/aar"
for kind in main test; do
  out="$target/classes"; [ $kind = test ] && out="$target/test-classes"
  mkdir -p "$out" unpacked/$kind
  for a in $kind/*.aar; do
    [ -e "$a" ] || continue
    d=unpacked/$kind/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -q -o "$a" -d "$d"
      # aapt v1 rejects <id name="x"/> in values
      [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name=#<item type="id" name=#g' "$d/res/values/values.xml"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*'
    done
  done
done
resargs=(); pkgs=''
for d in unpacked/main/*; do
  if { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; } || [ -s "$d/R.txt" ]; then
    [ -d "$d/res" ] && resargs+=(-S "$target/aar/$d/res")
    p=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs${pkgs:+:}$p"
  fi
done
mkdir -p "$target/generated-sources/r" "$target/generated-sources/aidl"
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" -S "$base/src/main/res" "${resargs[@]}" --extra-packages "$pkgs"
aidl --lang=java -I "$base/stubs/shadowsocks/aidl" -o "$target/generated-sources/aidl" \
  $(find "$base/stubs/shadowsocks/aidl" -name '*.aidl')
