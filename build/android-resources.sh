#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml). Unzips the Android libraries (.aar) Maven resolved,
# puts their classes where javac and the tests find them, builds R and the resource apk with
# Debian's aapt, and tells Robolectric where the manifest and that apk are.
set -euo pipefail
base=$1
t=$base/target
rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

main=$(tr ':' '\n' < "$t/aars-main.txt")
res_args=()
paquetes=()
for aar in $(tr ':' '\n' < "$t/aars-test.txt"); do
    d=$t/aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    destino=$t/test-classes
    grep -qxF "$aar" <<< "$main" && destino=$t/classes
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$destino" -x 'META-INF/*'
    done
    [ "$destino" = "$t/classes" ] && [ -d "$d/res" ] || continue
    # The five mends aapt 10 needs on these libraries' resources.
    find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9]|[0-9]{3})(-.*)?$' \
        -exec rm -rf {} +
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
    paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${paquetes[*]}")" \
    -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.taldevex.doninosdesalamanca
EOF
