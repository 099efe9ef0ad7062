#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar/{main,test}.
# Unpacks each AAR: its classes go where javac (main) or the tests (test) see them, its res is
# compiled with the app's by Debian's aapt into target/resources.ap_, with an R class for each AAR
# package. com.braveza.boschkoop and androidx.fragment keep their committed R classes.
# Last, Robolectric is told where the manifest and the compiled resources are.
set -euo pipefail
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf target/aar-x target/generated-sources/r
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in target/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=target/aar-x/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    [ "$scope" = main ] && out=target/classes || out=target/test-classes
    (cd "$out" && jar xf "$OLDPWD/$dir/classes.jar")
    rm -rf "$out/META-INF"
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
        # aapt v1 knows no <id name="x"/> tag
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ "$pkg" = androidx.fragment ] || pkgs+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$fw" \
    -J target/generated-sources/r -F target/resources.ap_ \
    --custom-package "${pkgs[0]}" --extra-packages "$extra"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
PROPS
