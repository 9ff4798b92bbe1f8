#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin:build-classpath wrote the .aar paths in Maven's resolution order to
# target/android/aars-main.txt (compile+runtime scope) and aars-all.txt (+ test scope).
#
#   android-build.sh BASEDIR BUILD_DIR APP_PACKAGE JAVA_HOME
#
#  1. unpacks each AAR; classes.jar (+ libs/*.jar) of main AARs -> target/classes,
#     of test-only AARs (androidx.test:monitor, ...) -> target/test-classes
#  2. copies each main AAR's res/ and rewrites it for aapt v1 (see aapt1_res)
#  3. aapt: R.java for the app package and for every AAR package whose classes use <pkg>.R,
#     plus the binary resource apk (resources.arsc, compiled XML, assets) that Robolectric loads
#  4. javac the R.java files into target/classes
#  5. writes com/android/tools/test_config.properties for Robolectric's binary resource mode
# Needs: bash, unzip, aapt and android-framework-res (Debian), a JDK.
set -euo pipefail

BASE=$1
OUT=$2
PKG=$3
JHOME=$4
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
A=$OUT/android

command -v "$AAPT" >/dev/null || { echo "android-build.sh: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-build.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

# Every run starts from scratch, so no class of an AAR version dropped since the last build lingers.
rm -rf "$A/aar" "$A/res" "$A/gen" "$A/classes.dump" "$OUT/classes" "$OUT/test-classes"
mkdir -p "$A/aar" "$A/res" "$A/gen" "$OUT/classes" "$OUT/test-classes/com/android/tools"

# Rewrites, in place, what only aapt2 accepts (AARs are built with aapt2) into aapt v1 input.
aapt1_res() {
  # forward references: aapt2 resolves @id/x declared later in a file, aapt v1 only @+id/x
  { find "$1" -name '*.xml' ! -path '*/values*' -exec grep -lF '"@id/' {} + || true; } |
    xargs -r sed -i 's#"@id/#"@+id/#g'
  { grep -rlE 'android:lStar|<id |<attr format="[^"]*" name="android:|<attr name="android:[^"]*" format=|%</dimen>' "$1" || true; } |
    xargs -r sed -i -E \
      -e '/<attr name="android:lStar"[^>]*\/>/d' \
      -e 's/ android:lStar="[^"]*"//g' \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
}

# Copies an AAR's res/ without the folders for API >= 30: Debian's framework-res.apk is API 29,
# so their android: attributes, colors and styles (lStar, system_* colors...) do not exist.
copy_res() {
  local src=$1 dst=$2 sub q
  mkdir -p "$dst"
  for sub in "$src"/*/; do
    q=$(basename "$sub")
    if [[ $q =~ -v([0-9]+)($|-) ]] && (( BASH_REMATCH[1] >= 30 )); then continue; fi
    cp -r "$sub" "$dst/$q"
  done
  aapt1_res "$dst"
}

# aapt2 <macro> resources (material >= 1.7): inline every @macro/x, drop the definitions.
expand_macros() {
  local defs=$A/macros.tsv files f
  { grep -rhE '^[[:space:]]*<macro name="[^"]*">.*</macro>' "$@" || true; } |
    sed -E 's#^[[:space:]]*<macro name="([^"]*)">(.*)</macro>.*#\1\t\2#' > "$defs"
  files=$(grep -rlE '@macro/|<macro ' "$@" || true)
  for f in $files; do
    awk -v defs="$defs" '
      BEGIN { while ((getline l < defs) > 0) { t = index(l, "\t"); m[substr(l, 1, t - 1)] = substr(l, t + 1) } }
      /^[[:space:]]*<macro name=/ { next }
      {
        line = $0; guard = 0
        while (match(line, /@macro\/[A-Za-z0-9_.]+/) && guard++ < 50) {
          name = substr(line, RSTART + 7, RLENGTH - 7)
          if (!(name in m)) { print "android-build.sh: unknown macro " name > "/dev/stderr"; exit 1 }
          line = substr(line, 1, RSTART - 1) m[name] substr(line, RSTART + RLENGTH)
        }
        print line
      }' "$f" > "$f.tmp"
    mv "$f.tmp" "$f"
  done
}

# aapt v1 has no "navigation" resource type (aapt2 added it): stage the app's res/ with
# navigation*/ folders moved into xml*/ and @navigation/ references rewritten to @xml/;
# R.navigation is put back into R.java after aapt, with the ids of R.xml.
cp -r "$BASE/src/main/res" "$A/res/_app"
nav_names=()
for nd in "$A"/res/_app/navigation*/; do
  [ -d "$nd" ] || continue
  xd=$A/res/_app/xml${nd#"$A"/res/_app/navigation}
  mkdir -p "$xd"
  for x in "$nd"*.xml; do
    b=$(basename "$x" .xml)
    if [ -e "$xd/$b.xml" ]; then echo "android-build.sh: $b is both an xml and a navigation resource" >&2; exit 1; fi
    mv "$x" "$xd/"
    nav_names+=("$b")
  done
  rmdir "$nd"
done
if [ ${#nav_names[@]} -gt 0 ]; then
  grep -rlF '@navigation/' "$A/res/_app" | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
aapt1_res "$A/res/_app"

IFS=: read -r -a all_aars < "$A/aars-all.txt" || true
main_list=:$(cat "$A/aars-main.txt"):
res_args=()
main_pkgs=()
i=0
for f in "${all_aars[@]}"; do
  [ -n "$f" ] || continue
  i=$((i + 1))
  n=$(printf '%03d-%s' "$i" "$(basename "$f" .aar)")
  d=$A/aar/$n
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  if [[ $main_list == *":$f:"* ]]; then dest=$OUT/classes; else dest=$OUT/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
  [ "$dest" = "$OUT/classes" ] || continue
  if [ -f "$d/classes.jar" ]; then unzip -p "$d/classes.jar" '*.class' >> "$A/classes.dump" 2>/dev/null || true; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && main_pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    copy_res "$d/res" "$A/res/$n"
    res_args+=(-S "$A/res/$n")
  fi
done
expand_macros "$A/res"

# Library packages whose code (any AAR's) loads <pkg>.R$... at run time get an R class.
extra=()
for p in $(printf '%s\n' "${main_pkgs[@]}" | sort -u); do
  [ "$p" = "$PKG" ] && continue
  if grep -aF "${p//.//}/R\$" "$A/classes.dump" >/dev/null; then extra+=("$p"); fi
done
rm -f "$A/classes.dump"

assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
extra_args=()
[ ${#extra[@]} -gt 0 ] && extra_args=(--extra-packages "$(IFS=:; echo "${extra[*]}")")

# -S order = precedence (first wins): the app, then the AARs in Maven's resolution order.
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$A/res/_app" "${res_args[@]}" \
  "${assets[@]}" \
  -J "$A/gen" \
  "${extra_args[@]}" \
  -F "$A/resources.ap_"

# androidx.core >= 1.7 (ColorStateListInflaterCompat) reads R.styleable.ColorStateListItem_android_lStar;
# android:lStar was removed above, so alias it to the index of app:lStar, which core falls back to.
find "$A/gen" -name R.java -print0 | xargs -0 -r sed -i -E \
  's/^([[:space:]]*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'

if [ ${#nav_names[@]} -gt 0 ]; then
  find "$A/gen" -name R.java | while read -r r; do
    awk -v names="${nav_names[*]}" '
      BEGIN { n = split(names, arr, " "); for (k = 1; k <= n; k++) want[arr[k]] = 1 }
      /public static final class xml \{/ { inxml = 1; print; next }
      inxml && /^[[:space:]]*\}[[:space:]]*$/ {
        print
        print "    public static final class navigation {"
        for (k in nav) print "        public static final int " k "=" nav[k] ";"
        print "    }"
        inxml = 0; next
      }
      inxml && match($0, /int [A-Za-z0-9_]+=0x[0-9a-fA-F]+;/) {
        split(substr($0, RSTART + 4, RLENGTH - 5), kv, "=")
        if (kv[1] in want) nav[kv[1]] = kv[2]
      }
      { print }' "$r" > "$r.tmp"
    mv "$r.tmp" "$r"
  done
fi

"$JHOME/bin/javac" -nowarn -encoding UTF-8 --release 11 -d "$OUT/classes" $(find "$A/gen" -name R.java)

# kotlinc does not read classes from its own output folder (target/classes), so it gets a copy.
rm -rf "$A/lib-classes"
cp -r "$OUT/classes" "$A/lib-classes"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$A/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=$PKG
EOF
echo "android-build.sh: ${#all_aars[@]} AARs, $(( ${#res_args[@]} / 2 )) with resources, R for $PKG + ${#extra[@]} library packages"
