#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the AAR dependencies, puts their
# classes on the class paths, rewrites android.support to androidx where a library still uses it,
# pins the ids of src/main/java/.../R.java through a generated public.xml and runs Debian's aapt.
# Usage: build/resources.sh <build directory> <class path holding jetifier-processor>
set -euo pipefail
out=$1 jetifier_cp=$2
base=$(pwd)
fw=/usr/share/android-framework-res/framework-res.apk
[ -f "$fw" ] && command -v aapt >/dev/null || { echo "resources.sh: needs aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }
mkdir -p "$out/classes" "$out/test-classes" "$out/aapt" "$out/generated-sources/aapt"

# 1. jetify: bga-refreshlayout and mtj-sdk were built against android.support
jetify() { # in out
    [ -f "$2" ] && [ "$2" -nt "$1" ] && return 0
    mkdir -p "$(dirname "$2")"
    java -cp "$jetifier_cp" build/Jetify.java "$1" "$2"
}
for aar in $(find "$out/aar/main" -name 'bga-refreshlayout-*.aar'); do
    jetify "$aar" "$out/aar/jetified/$(basename "$aar")"
    rm "$aar"
done
mtj=$(tr ':' '\n' < "$out/jars.txt" | grep '/mtj-sdk-' || true)
if [ -n "$mtj" ]; then
    jetify "$mtj" "$out/aar/jetified/$(basename "$mtj")"
    unzip -qqo "$out/aar/jetified/$(basename "$mtj")" -x 'META-INF/*' -d "$out/classes"
fi

# 2. unpack each AAR once; its classes go to target/classes (test-only AARs to target/test-classes)
unpack() { # aar classesDir
    local dir="$out/aar/unpacked/$(basename "$1" .aar)"
    if [ ! -f "$dir/.done" ] || [ "$1" -nt "$dir/.done" ] || [ build/dedup_attrs.py -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$1" -d "$dir"
        [ -d "$dir/res" ] && fix_res "$dir/res"
        touch "$dir/.done"
    fi
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d "$2"
    done
    echo "$dir"
}
# aapt1 rejects some aapt2-era XML
fix_res() {
    find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g'
    find "$1" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r python3 build/dedup_attrs.py
}
main_aars=$( (find "$out/aar/main" "$out/aar/jetified" -name '*.aar' 2>/dev/null) | sort)
dirs=()
for aar in $main_aars; do dirs+=("$(unpack "$aar" "$out/classes")"); done
for aar in $(find "$out/aar/test" -name '*.aar' | sort); do
    name=$(basename "$aar")
    case "$main_aars" in *"/$name"*) continue;; esac
    [[ $name == bga-refreshlayout-* ]] && continue
    unpack "$aar" "$out/test-classes" > /dev/null
done

# 3. the app's res with a public.xml that pins R.java's numbers
rm -rf "$out/aapt/res"; cp -r src/main/res "$out/aapt/res"
python3 build/public_xml.py src/main/java/com/calratix/adoutian/R.java "$out/aapt/res"

# 4. aapt: app res first, library res as overlays
args=(-S "$out/aapt/res") pkgs=()
for d in "${dirs[@]}"; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        args+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
    [ -d "$d/assets" ] && args+=(-A "$d/assets")
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
rm -rf "$out/generated-sources/aapt"; mkdir -p "$out/generated-sources/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$fw" \
    "${args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$out/generated-sources/aapt" -F "$out/aapt/resources.ap_"
python3 build/public_xml.py --check src/main/java/com/calratix/adoutian/R.java "$out/generated-sources/aapt/com/calratix/adoutian/R.java"
# the given R.java is the one compiled
rm "$out/generated-sources/aapt/com/calratix/adoutian/R.java"

# 5. the compile class path, for tools beside Maven
echo "$(cat "$out/jars.txt"):$out/classes" > "$out/cp.txt"
