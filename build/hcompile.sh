#!/usr/bin/env bash
# Developer aid: compiles the given .java files (and whatever they reach through the source path)
# into a private folder, with a fresh R made by aapt from the current src/main/res.
# Usage: build/hcompile.sh NAME file.java...   (output in /tmp/hcompile-NAME; errors on stdout)
# Needs one earlier `mvn generate-sources` (target/aar, target/cp.txt).
set -uo pipefail
cd "$(dirname "$0")/.."
N=$1; shift
O=/tmp/hcompile-$N; rm -rf "$O"; mkdir -p "$O/r" "$O/classes"
FW=/usr/share/android-framework-res/framework-res.apk
S_ARGS=(-S src/main/res)
for d in target/aar/main/*/; do [ -d "${d}res" ] && S_ARGS+=(-S "${d}res"); done
if ! aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I "$FW" "${S_ARGS[@]}" -J "$O/r" > "$O/aapt.log" 2>&1; then
  echo "== aapt failed (R not made):"; head -40 "$O/aapt.log"
fi
RA=$O/r/com/android/ibeierbuy/R.java
if [ -f "$RA" ]; then
  sed -i 's/^    public static final class \([a-z_]*\) {/    public static class \1 {/' "$RA"
  TYPES=$(sed -n 's/^    public static class \([a-z_]*\) {.*/\1/p' "$RA")
  for p in com.iBookStar com.kc.openset com.od com.mob68.ad com.qq.e; do
    f="$O/r/${p//.//}/R.java"; mkdir -p "$(dirname "$f")"
    { echo "package $p;"; echo "public final class R {"
      for t in $TYPES; do echo "    public static final class $t extends com.android.ibeierbuy.R.$t {}"; done
      echo "}"; } > "$f"
  done
fi
javac -encoding UTF-8 -nowarn -proc:none -Xmaxerrs 5000 -implicit:class -d "$O/classes" \
  -cp "$(cat target/cp.txt):target/aarclasses" -sourcepath "src/main/java:stubs:$O/r" "$@" 2>&1 | grep -v '^Note:'
echo "== javac done"
