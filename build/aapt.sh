#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1 (classes into $2, res and manifest beside them), then
# runs aapt: R for the manifest's package, for each package whose code says R., and for each AAR,
# and the resource package $3 that Robolectric loads.
set -euo pipefail
aars=$1 classes=$2 apk=$3 gen=$4
mkdir -p "$classes" "$gen"
for a in "$aars"/*.aar "$aars"/test/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  [ -d "$d" ] && continue
  mkdir -p "$d"
  (cd "$d" && jar xf "$a" classes.jar res AndroidManifest.xml 2>/dev/null || true)
  # Debian's aapt reads no <id name=.../> tag (lifecycle-runtime has one): written as an id item.
  grep -rl '<id name=' "$d" 2>/dev/null | xargs -r sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' || true
  [ -f "$d/classes.jar" ] && (cd "$classes" && jar xf "$d/classes.jar")
done
res=() pkgs=()
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rx='(^|[^.A-Za-z0-9_])R\.(id|layout|string|color|drawable|raw|style|attr|dimen|array|xml|anim|mipmap|styleable|integer|bool|menu|font)\.'
pkgs+=($(grep -rlE "$rx" src/main/java stubs | xargs -r grep -L '^import .*\.R;' | xargs -r sed -n 's/^package \([A-Za-z0-9_.]*\);.*/\1/p'))
pkgs+=($(grep -rhoE '^import [A-Za-z0-9_.]+\.R;' src/main/java stubs | sed 's/import \(.*\)\.R;/\1/' | grep -v '^android$' || true))
extra=$(printf '%s\n' "${pkgs[@]}" | grep . | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$apk"
