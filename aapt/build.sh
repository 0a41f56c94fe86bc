#!/usr/bin/env bash
# Run by exec-maven-plugin (phase generate-sources) from the project directory, after
# maven-dependency-plugin has copied every AAR of the build into target/aar/.
#  1. unpacks each AAR: classes.jar (and libs/*.jar) into target/classes, res/ kept for aapt
#  2. makes three source-level rewrites aapt v1 needs on AAR res written for aapt2
#  3. runs Debian's aapt (v1): R.java for the app and every AAR package, plus
#     target/app.ap_ (resources.arsc + compiled XML + manifest + assets) for Robolectric
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk   # Android 10 (API 29) framework
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  [ "$(id -u)" = 0 ] || { echo "aapt/build.sh: needs: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
  mkdir -p target
  { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip; } \
    > target/apt.log 2>&1 || { cat target/apt.log >&2; exit 1; }
fi

T=target; W=$T/aapt; GEN=$T/generated-sources/aapt
rm -rf "$W" "$GEN"; mkdir -p "$W/aar" "$GEN" "$T/classes"
RES=(); PKGS=()
for aar in "$T"/aar/*.aar; do
  d=$W/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
  done
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  # every AAR with symbols gets its own R class (its classes.jar refers to <package>.R)
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

# aapt v1 vs aapt2-era AAR res (meaning unchanged):
#  <id name="x"/>                        -> <item type="id" name="x"/>   (aapt v1 has no <id> tag)
#  <attr format="f" name="android:a"/>   -> <attr name="android:a"/>     (format of a framework attr is the framework's)
#  layout references "@id/x" to a later view -> "@+id/x"                 (aapt v1 resolves ids in file order)
find "$W/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
find "$W/aar" -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

# API 30+ framework attributes that AAR res names (core 1.7+: android:lStar), with their real ids,
# built as a tiny extra "android" package and passed as a second -I after the API 29 framework
mkdir -p "$W/android-compat"
echo '<manifest package="android"/>' > "$W/android-compat/AndroidManifest.xml"
aapt package -f -x -M "$W/android-compat/AndroidManifest.xml" -S aapt/android-compat-res -F "$W/android-compat.apk"

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I "$FW" -I "$W/android-compat.apk" \
  -J "$GEN" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F "$T/app.ap_" 2>&1 | { grep -v '^ResourceType W' || true; }
test -s "$T/app.ap_"
