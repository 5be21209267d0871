#!/bin/bash
# Android inputs for a plain Maven build (run by exec-maven-plugin in `initialize`,
# after maven-dependency-plugin copied every <type>aar</type> dependency to target/aar-files):
#  1. unpack each AAR; unzip its classes.jar (and libs/*.jar) into target/aar-classes, and
#     start every build with target/classes = a fresh copy of it: target/classes is on the
#     compile, kapt and test class paths, and a fresh copy keeps the previous build's own
#     classes (Hilt's processed-root sentinels!) away from kapt;
#  2. aapt2: compile the res/ of every AAR that has resources plus src/main/res, link them
#     against Debian's framework-res.apk into target/app-resources.apk and write R.java for
#     the app package and every library package (--extra-packages);
#  3. write com/android/tools/test_config.properties so Robolectric loads that APK (binary
#     resources) and the manifest.
# Steps 1 and 2 are skipped when no input is newer than their stamp.
set -euo pipefail
PKG=$1
BASE=$(cd "$(dirname "$0")/.." && pwd)
T=$BASE/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-aapt2}
STAMP=$T/android-prepare.stamp
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$T/generated-sources/r
CFG=$T/generated-test-resources/aapt/com/android/tools

command -v "$AAPT2" >/dev/null || { echo "aapt2 not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

# 0. the first commit's sources, less those in tools/build-exclude.txt, staged in target/main-src
rm -rf "$T/main-src"; mkdir -p "$T/main-src"
( cd "$BASE/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' \
    | grep -vxF -f <(grep -v '^#' "$BASE/tools/build-exclude.txt" | sed 's/[[:space:]].*//' | grep .) \
    | tar -cf - -T - | tar -xf - -C "$T/main-src" )

fresh_classes() {  # target/classes := AAR classes only
  rm -rf "$T/classes"; cp -a "$T/aar-classes" "$T/classes"
}
if [ -f "$STAMP" ] && [ -d "$GEN" ] && [ -d "$T/aar-classes" ] && [ -z "$(find "$T/aar-files" "$BASE/src/main/res" "$MANIFEST" "$0" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  fresh_classes
  echo "android-prepare: up to date"
  exit 0
fi

# 1. AARs
rm -rf "$T/aars" "$T/aar-classes"; mkdir -p "$T/aars" "$T/aar-classes"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$T/aars/$n; mkdir -p "$d"
  unzip -q -o "$f" -d "$d" 2>/dev/null || true
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/aar-classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || true
  done
done
dups=$(for j in "$T"/aars/*/classes.jar "$T"/aars/*/libs/*.jar; do [ -f "$j" ] && unzip -Z1 "$j" '*.class' 2>/dev/null; done | sort | uniq -d | head -20)
[ -z "$dups" ] || { echo "android-prepare: WARNING: classes found in more than one AAR (align their versions in tools/deps.txt):"; echo "$dups"; }
fresh_classes

# 2. aapt2
OUT=$T/aapt; rm -rf "$OUT" "$GEN"; mkdir -p "$OUT/flat" "$OUT/res" "$GEN"
overlays=(); extra=()
for d in "$T"/aars/*/; do
  n=$(basename "$d")
  [ -s "$d/R.txt" ] || continue                  # no resources -> the library has no R class
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$pkg" = "$PKG" ] || extra+=(--extra-packages "$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$OUT/res/$n"
    # Debian's aapt2 (Android 10) links against API 29 framework-res, which lacks android:lStar (API 31)
    grep -rl 'android:lStar' "$OUT/res/$n" | xargs -r sed -i 's/android:lStar/lStar/g' || true
    "$AAPT2" compile --dir "$OUT/res/$n" -o "$OUT/flat/$n.zip"
    overlays+=(-R "$OUT/flat/$n.zip")
  fi
done
"$AAPT2" compile --dir "$BASE/src/main/res" -o "$OUT/flat/app.zip"
"$AAPT2" link -o "$T/app-resources.apk" -I "$FW" --manifest "$MANIFEST" \
  --auto-add-overlay "${overlays[@]}" -R "$OUT/flat/app.zip" \
  --java "$GEN" "${extra[@]}"
# keep the field name the library code was compiled against
grep -rl 'ColorStateListItem_lStar' "$GEN" | xargs -r sed -i -E \
  's/(public static (final )?int ColorStateListItem_)lStar=([0-9]+);/&\n    \1android_lStar=\3;/'  || true

# 3. Robolectric (binary resources)
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/app-resources.apk
android_custom_package=$PKG
EOF
touch "$STAMP"
echo "android-prepare: $(ls "$T"/aar-files/*.aar | wc -l) AARs, ${#extra[@]} extra R args, APK $(stat -c %s "$T/app-resources.apk") bytes"
