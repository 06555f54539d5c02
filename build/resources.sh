#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aars, puts their classes on the class path
# (TARGET/classes, and TARGET/test-classes for TARGET/test-aars), rewrites the aapt2-only syntax in the
# unpacked copies, and runs Debian's aapt over the app's and the libraries' resources:
# R.java goes to TARGET/generated-sources/r, the resource package (with the assets) to TARGET/resources.ap_,
# and test_config.properties tells Robolectric where both are.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars-unpacked
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack_classes() { # aar dir, classes dir
  [ -f "$1/classes.jar" ] && (cd "$2" && unzip -qo "$1/classes.jar" -x 'META-INF/*')
  for jar in "$1"/libs/*.jar; do [ -f "$jar" ] && (cd "$2" && unzip -qo "$jar" -x 'META-INF/*'); done
  return 0
}

res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
    if [ -d "$dir/res" ]; then
      # aapt v1 reads no resource folder qualified for API 30 and above
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:[^"]+")#\1 \2#g' \
        -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    unpack_classes "$dir" "$target/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  dir=$aars/test-$(basename "$aar" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar") && unpack_classes "$dir" "$target/test-classes"; }
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=pl.sysazo
EOF
