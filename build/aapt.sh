#!/usr/bin/env bash
# Links the app's Android resources with Debian's aapt (v1) for Robolectric tests and
# puts the AARs' classes on Maven's class paths.  Run by exec-maven-plugin in
# generate-sources:   bash build/aapt.sh BASEDIR BUILD_DIR ANDROID_ALL_JAR
#
# In:  BUILD_DIR/aar-main.txt, BUILD_DIR/aar-all.txt   ':'-separated .aar paths from
#      dependency:build-classpath (main = compile+runtime scope, all = + test scope)
# Out: BUILD_DIR/aapt/resources.ap_                     the linked resources (binary)
#      BUILD_DIR/generated-sources/aapt-r/**/R.java      an R class per library package
#      BUILD_DIR/generated-test-resources/aapt/com/android/tools/test_config.properties
#      BUILD_DIR/classes, BUILD_DIR/test-classes         AARs' classes.jar (+ libs/*.jar) unpacked
# Needs: aapt and android-framework-res (Debian), unzip, javap (JDK), sed, awk.
set -euo pipefail
g() { grep "$@" || true; }   # a grep that may find nothing

BASE=$(cd "$1" && pwd); T=$2; ANDROID_ALL=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}   # API 29
MANIFEST=$BASE/src/main/AndroidManifest.xml; APP_RES=$BASE/src/main/res; APP_ASSETS=$BASE/src/main/assets
W=$T/aapt; GEN=$T/generated-sources/aapt-r; TRES=$T/generated-test-resources/aapt
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
APP_R=$BASE/src/main/java/${APP_PKG//.//}/R.java; [ -f "$APP_R" ] || APP_R=""   # the hand-kept R

command -v aapt >/dev/null || { echo "aapt.sh: no aapt (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "aapt.sh: no $FW (apt-get install android-framework-res)" >&2; exit 1; }

# ---- 0. Up to date?  (nothing newer than the last good run, and its outputs still there)
STAMP=$W/.done
if [ -f "$STAMP" ] && [ -f "$TRES/com/android/tools/test_config.properties" ] && [ -d "$T/classes/androidx" ] \
   && [ -z "$(find "$BASE/pom.xml" "$BASE/build" "$MANIFEST" "$APP_RES" "$APP_ASSETS" ${APP_R:+"$APP_R"} \
              "$T/aar-main.txt" "$T/aar-all.txt" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "aapt.sh: resources up to date" >&2; exit 0
fi
rm -rf "$W" "$GEN" "$TRES"
mkdir -p "$W/aar" "$W/res" "$W/res-app" "$W/gen" "$W/stub/res/values" "$GEN" "$TRES/com/android/tools" "$T/classes" "$T/test-classes"

# ---- 1. AARs: classes onto the class paths, res into the link, R.txt for the library R classes
unpack_classes() {  # $1 = unpacked AAR, $2 = class directory
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  rm -f "$2/META-INF/MANIFEST.MF"
}
LIB_S=(); LIBS_WITH_R=()
main_list=$(tr ':' '\n' < "$T/aar-main.txt" | g '\.aar$')
for aar in $main_list; do           # Maven's order (a library before its dependencies) = overlay precedence
  n=$(basename "$aar" .aar); d=$W/aar/$n
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  unpack_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then cp -r "$d/res" "$W/res/$n"; LIB_S+=(-S "$W/res/$n"); fi
  if [ -s "$d/R.txt" ]; then LIBS_WITH_R+=("$d"); fi
done
for aar in $(tr ':' '\n' < "$T/aar-all.txt" | g '\.aar$'); do   # test-only AARs (androidx.test:monitor, ...)
  if grep -qxF "$aar" <<<"$main_list"; then continue; fi
  n=$(basename "$aar" .aar); d=$W/aar/test-$n
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  unpack_classes "$d" "$T/test-classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then echo "aapt.sh: warning: test AAR $n has resources, not linked" >&2; fi
done

# ---- 2. Library resources: rewrite the aapt2-only forms that aapt v1 rejects, same meaning
find "$W/res" -path '*/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
find "$W/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +   # ids used before their @+id

# ---- 3. App resources (as written), plus what aapt v1 needs
if [ -d "$APP_RES" ]; then cp -r "$APP_RES/." "$W/res-app/"; fi
# aapt v1 has no res/navigation/: compile each graph as xml/NAME, and navigation/NAME = @xml/NAME
for dir in "$W/res-app" "$W"/res/*; do
  items=""
  for nd in "$dir"/navigation "$dir"/navigation-*; do
    [ -d "$nd" ] || continue
    q=${nd#"$dir"/navigation}; mkdir -p "$dir/xml$q"
    for f in "$nd"/*.xml; do
      n=$(basename "$f" .xml)
      if [ -e "$dir/xml$q/$n.xml" ]; then echo "aapt.sh: $dir has navigation$q/$n.xml and xml$q/$n.xml" >&2; exit 1; fi
      mv "$f" "$dir/xml$q/$n.xml"; items="$items$n "
    done
    rmdir "$nd"
  done
  if [ -n "$items" ]; then
    mkdir -p "$dir/values"
    { echo '<resources>'
      for n in $(tr ' ' '\n' <<<"$items" | sort -u); do echo "  <item type=\"navigation\" name=\"$n\">@xml/$n</item>"; done
      echo '</resources>'; } > "$dir/values/aapt-navigation.xml"
  fi
done
# the fixed ids of the hand-kept R.java as public.xml (unless res/values has <public> tags of its own)
if [ -n "$APP_R" ] && ! grep -rqs '<public ' "$W/res-app"/values*/; then
  mkdir -p "$W/res-app/values"
  # R field names have '_' for '.': look the real names up among all resource names
  { g -rhoE '<(style|string|dimen|color|item|integer|bool|attr|declare-styleable|plurals|array|string-array|integer-array|drawable|fraction) [^>]*name="[^"]*"' \
        "$W/res-app" "$W/res" | sed -E 's/.*name="([^"]*)".*/\1/'
    find "$W/res-app" "$W/res" -type f -name '*.xml' ! -path '*/values*' | sed -E 's#.*/##; s#\.xml$##'
  } | g '\.' | sort -u | awk '{ k = $0; gsub(/[.:]/, "_", k); print k, $0 }' > "$W/dotted-names.txt"
  g -rhoE '<item [^>]*type="id"[^>]*>' "$W/res-app"/values*/ | sed -nE 's/.*name="([^"]*)".*/\1/p' | sort -u > "$W/value-ids.txt"
  awk -v names="$W/dotted-names.txt" -v ids="$W/value-ids.txt" '
    BEGIN { while ((getline l < names) > 0) { split(l, a, " "); real[a[1]] = a[2] }
            while ((getline l < ids) > 0) valueid[l] = 1
            print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- from R.java, by build/aapt.sh -->\n<resources>" }
    /class [A-Za-z_]+/ { match($0, /class [A-Za-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
    type != "styleable" && match($0, /int [A-Za-z0-9_]+[ \t]*=[ \t]*0x[0-9a-fA-F]+/) {
      s = substr($0, RSTART + 4, RLENGTH - 4); split(s, kv, /[ \t]*=[ \t]*/)
      name = (kv[1] in real) ? real[kv[1]] : kv[1]
      # aapt v1 applies public ids before it sees the @+id of layouts: ids must be declared in values
      if (type == "id" && !(name in valueid)) printf "  <item type=\"id\" name=\"%s\"/>\n", name
      printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, kv[2] }
    END { print "</resources>" }' "$APP_R" > "$W/res-app/values/public.xml"
fi

# ---- 4. A stub 'android' package for the public framework resources newer than API 29 that the
#         resources use (android:lStar, @android:color/system_*): real ids, taken from android-all
aapt dump resources "$FW" 2>/dev/null | sed -nE 's/^ +spec resource 0x[0-9a-f]+ android:([a-z]+)\/([^:]+):.*/\1\/\2/p' | sort -u > "$W/fw.txt"
{ g -rhoE '@android:[a-z]+/[A-Za-z0-9_.]+' "$W/res" "$W/res-app" | sed 's/^@android://'
  g -rhoE '\?android:(attr/)?[A-Za-z0-9_]+' "$W/res" "$W/res-app" | sed -E 's#^\?android:(attr/)?#attr/#'
  g -rhoE '(name="android:[A-Za-z0-9_]+"|[[:space:]]android:[A-Za-z0-9_]+=")' "$W/res" "$W/res-app" "$MANIFEST" | sed -E 's#.*android:([A-Za-z0-9_]+).*#attr/\1#'
} | sort -u | comm -23 - "$W/fw.txt" > "$W/missing.txt"
STUB_I=()
if [ -s "$W/missing.txt" ]; then
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$W/stub/AndroidManifest.xml"
  vals=$W/stub/res/values/values.xml; pub=$W/stub/res/values/public.xml
  echo '<resources>' > "$vals"; echo '<resources>' > "$pub"
  for type in $(cut -d/ -f1 "$W/missing.txt" | sort -u); do
    javap -cp "$ANDROID_ALL" -constants "android.R\$$type" 2>/dev/null \
      | sed -nE 's/.* int ([A-Za-z0-9_]+) = (-?[0-9]+);.*/\1 \2/p' > "$W/stub/ids-$type.txt" || true
    for name in $(g "^$type/" "$W/missing.txt" | cut -d/ -f2-); do
      id=$(awk -v k="${name//./_}" '$1 == k { print $2 }' "$W/stub/ids-$type.txt")
      [ -n "$id" ] || continue            # not public in android-all either: aapt will report it
      case $type in                       # the values are placeholders: at run time Robolectric has the real ones
        attr) f="reference|string|color|dimension|boolean|integer|float|fraction"; [ "$name" = lStar ] && f=float
              echo "  <attr name=\"$name\" format=\"$f\"/>" ;;
        color|drawable) echo "  <item type=\"$type\" name=\"$name\">#00000000</item>" ;;
        dimen) echo "  <dimen name=\"$name\">0dp</dimen>" ;;
        style) echo "  <style name=\"$name\"/>" ;;
        string) echo "  <string name=\"$name\"/>" ;;
        integer) echo "  <integer name=\"$name\">0</integer>" ;;
        bool) echo "  <bool name=\"$name\">false</bool>" ;;
        *) echo "  <item type=\"$type\" name=\"$name\"/>" ;;
      esac >> "$vals"
      printf '  <public type="%s" name="%s" id="0x%08x"/>\n' "$type" "$name" "$id" >> "$pub"
    done
  done
  echo '</resources>' >> "$vals"; echo '</resources>' >> "$pub"
  aapt package -f -x -M "$W/stub/AndroidManifest.xml" -S "$W/stub/res" -F "$W/stub/android-stub.apk"   # -x: package id 0x01
  STUB_I=(-I "$W/stub/android-stub.apk")
  echo "aapt.sh: stub android package for $(grep -c '<public' "$pub") resources above API 29" >&2
fi

# ---- 5. Link.  -S order is precedence: the app first, then the libraries.
ASSETS_A=(); if [ -d "$APP_ASSETS" ]; then ASSETS_A=(-A "$APP_ASSETS"); fi
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$W/res-app" "${LIB_S[@]}" "${ASSETS_A[@]}" \
  -I "$FW" "${STUB_I[@]}" \
  -J "$W/gen" --output-text-symbols "$W" \
  -F "$W/resources.ap_" 2>&1 \
  | g -vE 'ResourceType W .*(entry count inconsistent|is beyond type entryCount)' >&2   # the stub's, expected
[ -f "$W/resources.ap_" ] && [ -f "$W/R.txt" ] || { echo "aapt.sh: aapt failed" >&2; exit 1; }

# ---- 6. Library R classes: each library's own symbols (its R.txt), values from the linked table
for d in "${LIBS_WITH_R[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$pkg" = "$APP_PKG" ] || echo "$pkg $d/R.txt"
done | sort -u -k1,1 | while read -r pkg rtxt; do
  out=$GEN/${pkg//.//}/R.java; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" -v stale="$W/stale-symbols.txt" '
    FNR == NR { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; kind[key] = $1; next }
    { key = $2 " " $3
      if (!(key in val)) { print pkg ": " key >> stale; next }   # symbols of older versions of its dependencies
      if (!($2 in seen)) { seen[$2] = 1; types[++nt] = $2 }
      v = val[key]; if (kind[key] == "int[]") { gsub(/[{}]/, "", v); v = "{" v "}" }
      body[$2] = body[$2] sprintf("    public static final %s %s = %s;\n", kind[key], $3, v) }
    END { print "package " pkg ";\n\npublic final class R {\n  private R() {}"
          for (i = 1; i <= nt; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", types[i], types[i], body[types[i]]
          print "}" }' "$W/R.txt" "$rtxt" > "$out"
done
if [ -s "$W/stale-symbols.txt" ]; then
  echo "aapt.sh: left out of the library R classes, not in the linked table: $(wc -l < "$W/stale-symbols.txt") symbols, see $W/stale-symbols.txt" >&2
fi

# ---- 7. Check the hand-kept R.java against the linked table (ids and styleable arrays)
if [ -n "$APP_R" ]; then
  awk -v rtxt="$W/R.txt" '
    function norm(v,   n, e, i, o) {   # "{ 0x0101014F, 0x7f.. }" -> "0x101014f,0x7f.."
      gsub(/[{} \t]/, "", v); v = tolower(v); n = split(v, e, ","); o = ""
      for (i = 1; i <= n; i++) { if (e[i] ~ /^0x/) { sub(/^0x0*/, "", e[i]); e[i] = "0x" e[i] } o = o (i > 1 ? "," : "") e[i] }
      return o }
    BEGIN { while ((getline l < rtxt) > 0) { split(l, a, " "); v = l; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[a[2] " " a[3]] = norm(v) } }
    /class [A-Za-z_]+/ { match($0, /class [A-Za-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
    match($0, /int(\[\])?[ \t]+[A-Za-z0-9_]+[ \t]*=[ \t]*[^;]+;/) {
      s = substr($0, RSTART, RLENGTH); sub(/^int(\[\])?[ \t]+/, "", s); sub(/;$/, "", s)
      name = s; sub(/[ \t]*=.*/, "", name); v = s; sub(/^[^=]*=[ \t]*/, "", v); v = norm(v)
      key = type " " name; n++
      if (!(key in val)) { printf "R.java: %s.%s is not in the linked resources\n", type, name; bad++ }
      else if (val[key] != v) { printf "R.java: %s.%s = %s but aapt gave %s\n", type, name, v, val[key]; bad++ } }
    END { if (bad) { printf "aapt.sh: %d of %d R.java values do not match the linked resources\n", bad, n; exit 1 }
          printf "aapt.sh: R.java checked: its %d values match the linked resources\n", n }' "$APP_R" >&2
fi

# ---- 8. Robolectric's build-system config: binary resources from the linked apk
cat > "$TRES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$W/resources.ap_
android_custom_package=$APP_PKG
EOF
touch "$STAMP"
echo "aapt.sh: linked the app and $(( ${#LIB_S[@]} / 2 )) AARs' res; $(find "$GEN" -name R.java | wc -l) library R classes" >&2
