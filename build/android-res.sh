#!/usr/bin/env bash
# generate-sources step, run by exec-maven-plugin from the project base dir, after
# maven-dependency-plugin copied the resolved AARs to target/aar/{main,test}/*.aar.
# Args: $1 = extra packages that need an R but bring no AAR ("a.b:c.d", may be empty);
# $2 = R mode: "stubs" (default) or "full"; $3 = framework resources for aapt -I; $4 = build folder.
set -euo pipefail
T=${4:-target}
FW=${3:-/usr/share/android-framework-res/framework-res.apk}   # Debian's, API 29
MANIFEST=src/main/AndroidManifest.xml
R_MODE=${2:-stubs}
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of "$MANIFEST")

rm -rf "$T/generated-sources/r"
rm -rf "$T/aarclasses"
mkdir -p "$T/classes" "$T/aarclasses" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# 1. unzip each AAR; classes.jar (+ libs/*.jar) go into the class output dir (main AARs ->
#    target/classes, test AARs -> target/test-classes), which is on the class paths
explode() {  # $1 = dir with *.aar, $2 = class destination
  local a d j
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
explode "$T/aar/main" "$T/aarclasses"
"${JAVA_HOME:+$JAVA_HOME/bin/}java" build/Jetify.java "$T/aarclasses"   # support-library AARs -> androidx names
cp -a "$T/aarclasses/." "$T/classes/"
explode "$T/aar/test" "$T/test-classes"

# 2. one aapt run: app res first (wins), then every main AAR's res as overlays
S_ARGS=(-S src/main/res)
PKGS=()
for d in "$T"/aar/main/*/; do
  [ -d "${d}res" ] && S_ARGS+=(-S "${d}res")
  p=$(pkg_of "${d}AndroidManifest.xml")
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
done
IFS=': ,' read -r -a EXTRA <<< "${1:-}"
PKGS+=("${EXTRA[@]}")
A_ARGS=()
ASSETS=src/main/assets; [ -d "$ASSETS" ] || { ASSETS=$T/assets; mkdir -p "$ASSETS"; }
[ -d src/main/assets ] && A_ARGS=(-A src/main/assets)
for d in "$T"/aar/main/*/assets; do [ -d "$d" ] && A_ARGS+=(-A "$d"); done
X_ARGS=()
[ "$R_MODE" = full ] && X_ARGS=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FW" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" "${X_ARGS[@]}"

# 3. R for every library package, same ids. "full": aapt wrote a complete copy per package
#    (~1.5 MB of source each: slow to write and compile). "stubs": each library R.<type>
#    extends the app's R.<type>; the JVM resolves inherited static fields, so AAR bytecode
#    reading androidx.core.R$styleable.X finds com.example.app.R$styleable.X.
if [ "$R_MODE" != full ]; then
  R_APP="$T/generated-sources/r/${APP_PKG//.//}/R.java"
  sed -i 's/^    public static final class \([a-z_]*\) {/    public static class \1 {/' "$R_APP"
  TYPES=$(sed -n 's/^    public static class \([a-z_]*\) {.*/\1/p' "$R_APP")
  for p in "${PKGS[@]}"; do
    f="$T/generated-sources/r/${p//.//}/R.java"
    mkdir -p "$(dirname "$f")"
    { echo "package $p;"; echo "public final class R {"
      for t in $TYPES; do echo "    public static final class $t extends $APP_PKG.R.$t {}"; done
      echo "}"; } > "$f"
  done
fi

# 4. Robolectric's build-system API: where the manifest, resource apk and assets are
B=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/$MANIFEST
android_merged_assets=$(cd "$ASSETS" && pwd)
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=$APP_PKG
PROPS
