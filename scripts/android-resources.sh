#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied, puts their
# classes into target/classes (test-only ones under aar/test), and runs aapt over the app's res/
# and theirs to make R.java for every package and the resource APK that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
mkdir -p "$target/classes" "$target/android" "$target/generated-sources/r" "$aar/test" "$aar/x"
res_args=()
asset_args=()
packages=()
for f in "$aar"/files/*.aar; do
  name=$(basename "$f" .aar)
  dir=$aar/x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$f" -d "$dir"
    [ -d "$dir/res" ] && python3 "$base/scripts/fix-aar-res.py" "$dir/res"
  fi
  case "$name" in
    monitor-*|espresso-idling-resource-*)
      [ -f "$dir/classes.jar" ] && cp "$dir/classes.jar" "$aar/test/${name%-[0-9]*}.jar"
      continue ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  # An AAR's assets go into the app's assets, as in an APK (pdfbox-android's font metrics and glyph lists).
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then
    asset_args+=(-A "$dir/assets")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" "${asset_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/android/resources.ap_"
# android:lStar left the styleables above (fix-aar-res.py), but AndroidX's compiled colour-state-list
# inflater still reads R.styleable.ColorStateListItem_android_lStar: it is given the index of the
# library's own lStar attribute, which the inflater reads next anyway.
find "$target/generated-sources/r" -name R.java -exec sed -i -E \
  's/^([[:space:]]*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
