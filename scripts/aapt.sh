#!/usr/bin/env bash
# One aapt run over the app's res/ and the AARs' res/ (unpacked by aars/): emits com.talvomex.R,
# com.agent.talvomex.R and every library's R into $3, the resource apk and the manifest copy
# (package com.agent.talvomex, class names absolute) into $2.
#   $1 app base dir   $2 output dir   $3 generated sources dir   $4 aars module target dir
set -euo pipefail
base=$1 out=$2 gen=$3 aars=$4
rm -rf "$out" "$gen" && mkdir -p "$out/ids/values" "$gen"
sed -e 's/package="com.talvomex"/package="com.agent.talvomex"/' \
    -e 's/android:name="\.\([^"]*\)"/android:name="com.talvomex.\1"/g' \
    "$base/src/main/AndroidManifest.xml" > "$out/AndroidManifest.xml"
res=(-S "$base/src/main/res")
packages=com.agent.talvomex
for dir in "$aars"/aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(cat "$dir/package")
  [ "$pkg" = androidx.cardview ] || packages="$packages:$pkg"
done
# aapt 1 refuses forward references to @+id: declare every id of every res dir first
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for ((i = 1; i < ${#res[@]}; i += 2)); do
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "${res[$i]}" || true
  done | sed 's|@+id/||' | sort -u | sed 's|.*|  <item type="id" name="&"/>|'
  echo '</resources>'
} > "$out/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay --no-crunch -M "$out/AndroidManifest.xml" --custom-package com.talvomex \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -S "$out/ids" \
  --extra-packages "$packages" -J "$gen" -F "$out/resources.ap_"
