#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin; see pom.xml).
#   main MODE: unpack every .aar listed in target/aars-main.txt (written by
#              dependency:build-classpath, dependency order) into target/aars/, put each
#              classes.jar (and libs/*.jar) into target/classes, patch library res/ for aapt v1,
#              run aapt once: R.java for the app + every library package (--extra-packages)
#              into target/generated-sources/r and the resource apk Robolectric loads.
#   test MODE: the same unpacking for test-only .aar files (target/aars-test.txt:
#              androidx.test:monitor, ...) into target/test-classes; no resources.
# usage: build-android.sh main|test BASEDIR TARGETDIR
set -euo pipefail
mode=$1 base=$2 target=$3
cp=$(cat "$target/aars-$mode.txt")
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && command -v sqlite3 >/dev/null && [ -f "$framework" ] || {
  echo "build-android.sh: needs Debian's aapt, framework-res and sqlite3: apt-get install -y aapt android-framework-res sqlite3" >&2
  exit 1
}
aars=$target/aars
stamp=$target/aars/.stamp-$mode
# up to date: same AAR list and nothing newer than the stamp (app res/assets/manifest, this script)
if [ -f "$stamp" ] && [ "$cp" = "$(cat "$stamp")" ] && [ -z "$(find "$base/src/main/res" \
     "$base/src/main/AndroidManifest.xml" "$base/src/main/assets" "$base/src/main/sql" "$0" -newer "$stamp" 2>/dev/null | head -n1)" ]; then
  exit 0
fi
[ "$mode" = main ] && classes=$target/classes || classes=$target/test-classes
mkdir -p "$aars" "$classes"

res_args=() pkgs=()
IFS=: read -r -a entries <<<"$cp"
for f in "${entries[@]}"; do
  case $f in *.aar) ;; *) continue ;; esac
  dir=$aars/$(basename "$f" .aar)
  if [ "$mode" = test ] && [ -d "$dir" ]; then continue; fi   # already handled by main
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$f" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  [ "$mode" = main ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # AAR res/ is written for aapt2; three spellings aapt v1 rejects (facebook-common/-share 16.0.0
    # res contain none of them and compile as shipped):
    #  <id name=".."/>                      -> <item type="id" name=".."/>
    #  <attr format=".." name="android:x"/>  -> <attr name="android:x"/> (aapt1: "already defined")
    #  forward "@id/x" in layouts            -> "@+id/x"
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name=#<item type="id" name=#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  # an R class only for libraries whose R.txt lists symbols (here 16 of 59 have none)
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
if [ "$mode" = test ]; then echo "$cp" >"$stamp"; exit 0; fi

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# assets: src/main/assets plus bible.db, built from its SQL text
assets=$target/generated-assets
rm -rf "$assets" && mkdir -p "$assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
sqlite3 "$assets/bible.db" <"$base/src/main/sql/bible.sql"
# first -S wins: app res, then libraries in classpath (declaration) order
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$assets" \
  -I "$framework" \
  -J "$gen" --extra-packages "$extra" \
  -F "$target/bible-resources.ap_"
echo "$cp" >"$stamp"
