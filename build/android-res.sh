#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin has copied every AAR
# (transitives included) into target/aar/main/ and target/aar/test/.
#  1. each AAR is unzipped to target/aar/<scope>/<name>/; its classes.jar (+ libs/*.jar)
#     -> target/classes (main) / target/test-classes (test)
#  2. aapt: app res + every AAR res -> R.java for the app and each library package,
#     and target/resources.ap_ (binary resources for Robolectric)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-res.sh: needs Debian packages: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

extract() { # $1: dir of AAR files, $2: class output dir
  mkdir -p "$2"
  local aar jar
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] && unzip -qo "$aar" -d "${aar%.aar}"
  done
  for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}
extract $T/aar/main $T/classes
extract $T/aar/test $T/test-classes

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
app_pkg=$(pkg_of src/main/AndroidManifest.xml)
# merged manifest (app + AAR permissions and <application> entries) and merged assets
# (app first, then every AAR's): test_config.properties points Robolectric at both
manifest=$T/AndroidManifest.xml
python3 build/merge-manifest.py src/main/AndroidManifest.xml $manifest $T/aar/main/*/AndroidManifest.xml
rm -rf $T/merged-assets && mkdir -p $T/merged-assets && cp -r src/main/assets/. $T/merged-assets/
for d in $T/aar/main/*/assets; do
  [ -d "$d" ] && cp -rn "$d"/. $T/merged-assets/
done
res=(-S src/main/res)
# AAR res in priority order (aapt: first wins): the app's own world, android.support and
# android.arch, before the rest, so that where AndroidX reuses a support resource name
# (androidx.appcompat's abc_* layouts name androidx classes) the support version is kept
pkgs=()
for d in $T/aar/main/com.android.support.*/ $T/aar/main/android.arch.*/ $T/aar/main/*/; do
  case " ${seen:-} " in *" $d "*) continue ;; esac
  seen="${seen:-} $d"
  [ -d "$d/res" ] && res+=(-S "${d}res")
  [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$app_pkg" | paste -sd: -)

# support + AndroidX AARs together: drop attrs defined twice, rewrite <id> tags (see the script)
dirs=()
for ((i = 1; i < ${#res[@]}; i += 2)); do dirs+=("${res[i]}"); done
fw_attrs=$T/framework-attrs.txt
[ -s $fw_attrs ] || aapt dump resources "$FW" | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > $fw_attrs
python3 build/dedupe-res.py $fw_attrs "${dirs[@]}"

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $manifest -I "$FW" "${res[@]}" -A $T/merged-assets \
  -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$extra"
