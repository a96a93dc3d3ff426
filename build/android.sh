#!/bin/bash
# Prepara las AAR y los recursos Android para Maven: desempaqueta cada AAR copiada en target/aar,
# pone sus clases en el class path (las de androidx, que trae Robolectric, en el de tests),
# genera R con aapt y escribe la configuracion que lee Robolectric.
set -e
BASE="$1"
T="$BASE/target"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=()
PAQUETES=()
for aar in "$T"/aar/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
    fi
    destino="$T/classes"
    case "$(basename "$aar")" in androidx.*) destino="$T/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$destino"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES+=(-S "$dir/res")
        PAQUETES+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
EXTRA=$(IFS=:; echo "${PAQUETES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$EXTRA" \
    -M "$BASE/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    -S "$BASE/src/main/res" "${RES[@]}" -A "$BASE/src/main/assets" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<FIN
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=cam.es.rie
FIN
