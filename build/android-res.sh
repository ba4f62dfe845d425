#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). Needs aapt, unzip and
# /usr/share/android-framework-res/framework-res.apk (Debian packages; .ci/run installs them).
#
#  1. explodes every AAR that maven-dependency-plugin copied to $AAR_DIR/<scope>/*.aar
#  2. puts each AAR's classes.jar (+ libs/*.jar) on the class path by unzipping it into
#     target/classes (compile/provided/runtime/system scope) or target/test-classes (test scope)
#  3. runs aapt once over src/main/res + every AAR's res/ (as overlays): R.java for the app
#     package, for $EXTRA_PACKAGES and for the package of every AAR with resources or R.txt,
#     and the resources apk (with the assets) that Robolectric loads.
set -euo pipefail

: "${AAR_DIR:?}" "${WORK_DIR:?}" "${GEN_DIR:?}" "${APK:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}"
: "${MANIFEST:?}" "${RES_DIR:?}" "${ASSETS_DIR:?}" "${FRAMEWORK_RES:?}"
EXTRA_PACKAGES="${EXTRA_PACKAGES:-}"
AAPT="${AAPT:-aapt}"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res unzip (see .ci/run)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }
[ -f "$MANIFEST" ] || { echo "missing $MANIFEST" >&2; exit 1; }

mkdir -p "$WORK_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR"
res_args=()
packages=()
[ -n "$EXTRA_PACKAGES" ] && packages+=("$EXTRA_PACKAGES")

shopt -s nullglob
for aar in "$AAR_DIR"/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir="$WORK_DIR/$scope/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.unpacked"
  fi
  if [ "$scope" = test ]; then dest="$TEST_CLASSES_DIR"; else dest="$CLASSES_DIR"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  rm -f "$dest"/META-INF/*.SF "$dest"/META-INF/*.RSA "$dest"/META-INF/*.DSA   # no stray jar signatures
  [ "$scope" = test ] && continue   # test-only AARs (androidx.test monitor etc.): classes only
  has_res=
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    has_res=1
    res_args+=(-S "$dir/res")
  fi
  if [ -n "$has_res" ] || [ -s "$dir/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] || { echo "no package attribute in $dir/AndroidManifest.xml" >&2; exit 1; }
    packages+=("$pkg")
  fi
done

rm -rf "$GEN_DIR" && mkdir -p "$GEN_DIR" "$(dirname "$APK")"
app_res=()
[ -d "$RES_DIR" ] && app_res=(-S "$RES_DIR")
assets_args=()
[ -d "$ASSETS_DIR" ] && assets_args=(-A "$ASSETS_DIR")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# app res first: with aapt the first -S wins; the AAR res dirs are overlays (--auto-add-overlay).
cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST" -I "$FRAMEWORK_RES"
     "${app_res[@]}" "${res_args[@]}" "${assets_args[@]}"
     -J "$GEN_DIR" -F "$APK")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
echo "[android-res] ${cmd[*]}"
"${cmd[@]}"
