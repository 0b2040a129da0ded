#!/bin/bash
# args: MANIFEST APP_RES_DIRS(colon-separated, first = base) AAR_DIR GEN_R_DIR RES_APK AAR_FILES_DIR CLASSES_DIR [EXTRA_APP_PACKAGES colon-separated] [ASSETS_DIR]
# Step 0 (Maven cannot): unpack each AAR from AAR_FILES_DIR into AAR_DIR/<name>/ and merge its classes.jar
#   (+ libs/*.jar) into CLASSES_DIR (= target/classes, which is on the compile and the test class path).
# Step 1: aapt v1 (Debian 'aapt' + 'android-framework-res'): one resource table for the app.
# - R.java for the manifest package, plus --extra-packages for every AAR whose R.txt is non-empty
#   (their classes.jar reference <pkg>.R, which AARs do not ship).
# - com.quarorix.in is NOT listed: its hand-written R.java is compiled as is; values/*public*.xml pins the ids.
set -euo pipefail
manifest=$1; appres=$2; aars=$3; genr=$4; apk=$5; aarfiles=$6; classes=$7; apppkgs=${8:-}; assets=${9:-}
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "aapt-package.sh: needs 'apt-get install -y aapt android-framework-res'" >&2; exit 1; }
mkdir -p "$aars" "$classes"
for f in "$aarfiles"/*.aar; do
  [ -f "$f" ] || continue
  d="$aars/$(basename "$f" .aar)"
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$classes" && jar xf "$j"); fi
    done
    touch "$d/.done"
  fi
done
rm -rf "$classes/META-INF"
sargs=()
IFS=: read -ra dirs <<< "$appres"
for d in "${dirs[@]}"; do [ -d "$d" ] && sargs+=(-S "$d"); done
pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then sargs+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" ${apppkgs//:/ } | sort -u | paste -sd: -)
rm -rf "$genr"; mkdir -p "$genr" "$(dirname "$apk")"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${sargs[@]}" -I "$FW" \
  -J "$genr" ${extra:+--extra-packages "$extra"} \
  $([ -d "$assets" ] && echo -A "$assets") \
  -F "$apk"
