#!/usr/bin/env bash
# Unpacks the aar libraries into target/ (their classes into target/classes), makes the R classes and the resource apk with aapt,
# and writes Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target="$base/target"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

resources=()
packages=()
for aar in "$target"/aar/*.aar; do
	dir="${aar%.aar}"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		resources+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done

# the aars only the tests use (Robolectric's) go into the test classes
for aar in "$target"/aar-test/*.aar; do
	if [ ! -f "$target/aar/$(basename "$aar")" ] && [ ! -d "${aar%.aar}" ]; then
		mkdir -p "${aar%.aar}"
		unzip -q -o "$aar" -d "${aar%.aar}"
		[ -f "${aar%.aar}/classes.jar" ] && unzip -q -o "${aar%.aar}/classes.jar" -d "$target/test-classes"
	fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$extra" \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=se.welriro
PROPS
