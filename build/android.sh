#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource APK with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
aars=$target/aars
libres=$target/aar-res
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r $libres

# unzip exits 11 when the archive has no META-INF to leave out
unpack() { unzip -qq -o "$1" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }

for aar in $aars/*.aar; do
	name=$(basename "$aar" .aar)
	[ -e "$libres/$name.done" ] && continue
	dest=$target/classes
	case $name in androidx.test.*) dest=$target/test-classes ;; esac
	unpacked=$libres/$name
	rm -rf "$unpacked" && mkdir -p "$unpacked"
	unzip -q -o "$aar" -d "$unpacked"
	for jar in "$unpacked"/classes.jar "$unpacked"/libs/*.jar; do
		if [ -f "$jar" ]; then unpack "$jar" $dest; fi
	done
	touch "$libres/$name.done"
done

# libraries whose code reads its own resources: their res/ goes in, and R for the package
# (me.dm7's R classes are committed; res/values/public.xml keeps their ids)
overlays=()
packages=me.welretor
for lib in com.android.support.support-compat:android.support.compat \
		com.github.castorflex.smoothprogressbar.library:fr.castorflex.android.smoothprogressbar \
		com.github.amlcurran.showcaseview.library:com.github.amlcurran.showcaseview \
		me.dm7.barcodescanner.core:; do
	dir=$(ls -d $libres/${lib%%:*}-[0-9]*/res)
	overlays+=(-S "$dir")
	[ -n "${lib#*:}" ] && packages=$packages:${lib#*:}
done

aapt package -f -m --auto-add-overlay -J $target/generated-sources/r -F $target/resources.ap_ \
	-M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" \
	--custom-package me.welretor --extra-packages ${packages#me.welretor:} \
	-I /usr/share/android-framework-res/framework-res.apk

cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $target && pwd)/resources.ap_
android_custom_package=me.welretor
EOF
