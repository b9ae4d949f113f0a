#!/usr/bin/env bash
# Unpacks the AARs listed (in Maven's order) in $1/aars.txt: classes.jar and libs/*.jar into $1/classes,
# res/ (with the fixes aapt 1 needs) and the manifest's package into $1/aar/NN-name/.
set -euo pipefail
target=$1
rm -rf "$target/aar" && mkdir -p "$target/aar" "$target/classes"
n=0
tr ':' '\n' < "$target/aars.txt" | while IFS= read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  n=$((n + 1))
  name=$(basename "$aar" .aar)
  work=$(mktemp -d)
  unzip -q -o "$aar" -d "$work"
  case "$name" in
    video-android-*) # only tvi.webrtc is used; com.twilio.video comes from stubs/
      unzip -q -o "$work/libs/libwebrtc.jar" 'tvi/*' -d "$target/classes"; rm -rf "$work"; continue ;;
  esac
  for jar in "$work/classes.jar" "$work"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  done
  dir=$(printf '%s/aar/%02d-%s' "$target" "$n" "$name")
  mkdir -p "$dir"
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -n 1 > "$dir/package"
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    cp -r "$work/res" "$dir/res"
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/\(<attr name="android:[^"]*"\)[[:space:]]*format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*"[[:space:]]*\(name="android:[^"]*"\)/<attr \1/g' {} +
  fi
  rm -rf "$work"
done
