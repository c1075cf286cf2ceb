#!/usr/bin/env bash
# Lo ejecuta Maven (generate-sources): extrae las clases de los AAR, genera R y resources.ap_ con
# aapt, y crea el certificado del servidor de pruebas. Argumento: la clave del almacén.
set -euo pipefail
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-classes
recursos=(-S src/main/res)
paquetes=()
for aar in $t/aar/*.aar $t/aar-pruebas/*.aar; do
    dir=$t/aar-x/$(basename "$aar" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$aar")
    case "$aar" in $t/aar-pruebas/*) destino=$t/test-classes ;; *) destino=$t/classes ;; esac
    [ -f "$dir/classes.jar" ] && (cd $destino && jar xf "$OLDPWD/$dir/classes.jar")
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && recursos+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && paquetes+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${paquetes[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${recursos[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$extra" -F $t/resources.ap_
[ -f $t/intranet.p12 ] || keytool -genkeypair -alias servidor -keyalg RSA -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore $t/intranet.p12 \
    -storepass "$1" -keypass "$1" -validity 3650 >/dev/null
