#!/usr/bin/env bash
# Turns the unpacked AARs and src/main/res into R classes, a resource package for Robolectric,
# and class files on the class paths (Maven puts no AAR on a class path).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

for file in "$T"/aar-files/*.aar; do
    dir="$T/aars/$(basename "$file" .aar)"
    [ -d "$dir" ] || { mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$file"); }
done

res_args=(-S src/main/res)
packages=()
for aar in "$T"/aars/*/; do
    name=$(basename "$aar")
    [ -f "$aar/classes.jar" ] || continue
    # androidx.test comes with Robolectric: its classes belong on the test class path only
    case "$name" in
        androidx.test.*) dest="$T/test-classes" ;;
        *) dest="$T/classes" ;;
    esac
    if [ ! -f "$aar/.unzipped" ]; then
        (cd "$dest" && jar xf "$OLDPWD/$aar/classes.jar") && touch "$aar/.unzipped"
        rm -rf "$dest/META-INF"
    fi
    [ "$dest" = "$T/classes" ] || continue
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "$aar/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
rm -f "$T/selmevex.ap_"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/selmevex.ap_" \
    --extra-packages "$extra" > "$T/aapt.log" 2>&1 || { grep -v 'nothing matches overlay' "$T/aapt.log" >&2; exit 1; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$T/selmevex.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.selmevex
PROPS
