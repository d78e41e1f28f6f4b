#!/bin/bash
# Unpacks the AARs that Maven copied to $1/aar, puts their classes on the class path ($1/classes),
# and has Debian's aapt make R for the app and each AAR package, plus the resource apk Robolectric loads.
set -e
out=$1; fw=$2; jcp=$3
cd "$(dirname "$0")/.."
[ -f "$out/r.stamp" ] && [ "$out/r.stamp" -nt src/main/AndroidManifest.xml ] && [ -z "$(find src/main/res -newer "$out/r.stamp" -print -quit)" ] && exit 0
rm -rf "$out/aar-x" "$out/generated-sources/r"
mkdir -p "$out/aar-x" "$out/classes" "$out/generated-sources/r" "$out/jetified"
jet=()
for f in "$out"/aar/io.github.scwang90.*.aar; do jet+=("$f" "$out/jetified/$(basename "$f")"); done
java -cp "$jcp" Jetify "${jet[@]}"
res=(); pkgs=()
for f in "$out"/aar/*.aar; do
  [ -f "$out/jetified/$(basename "$f")" ] && f="$out/jetified/$(basename "$f")"
  d="$out/aar-x/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    grep -rl '<id name=' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$fw" -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
touch "$out/r.stamp"
