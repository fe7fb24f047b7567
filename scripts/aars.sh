#!/usr/bin/env bash
# Build step run by Maven (antrun) in generate-sources: there is no Android Gradle plugin here.
# Unpacks each AAR that the dependency plugin copied, spreads its classes.jar and libs/*.jar into
# target/classes (test-only AARs into target/test-classes), and runs Debian's aapt over the app's
# resources and the AARs' resources, making R for the app and for each library package.
set -euo pipefail
target=$1 framework=$2
unpacked=$target/aar/unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/assets"
res=() packages=()

spread() { # aar, classes dir
    local out=$unpacked/$(basename "$1" .aar)
    unzip -qo "$1" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    if [ -d "$out/res" ] && [ "$2" = "$target/classes" ]; then
        # aapt1 does not know aapt2's <id name="x"/> form.
        find "$out/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$out/res")
        if [ -s "$out/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
        fi
    fi
}

for aar in "$target"/aar/main/*.aar; do spread "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] || spread "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I "$framework" -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
