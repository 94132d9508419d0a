#!/usr/bin/env bash
# The Android build step Maven has no plug-in for. It unpacks the AARs (and the PullToRefresh apklib)
# that Maven copied into target/, puts their classes on the class path, runs Debian's aapt to make
# the R classes and target/resources.ap_ (with src/main/assets), and writes the config Robolectric
# reads to find the app.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/unpacked"
mkdir -p "$T/unpacked" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
unpack() { # $1 the archive, $2 where its classes go
	local d="$T/unpacked/$(basename "$1")"
	mkdir -p "$d"
	unzip -qo "$1" -d "$d"
	if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'; fi
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		# aapt v1 does not take <id name="x"/>.
		find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
		res+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
}
for a in "$T"/aars/*.aar; do unpack "$a" "$T/classes"; done
# The apklib's sources compile with the app (build-helper adds the folder); its WebView parts use
# android.util.FloatMath, which today's Android lacks, and nothing here uses them.
ptr="$T/unpacked/pulltorefresh"
mkdir -p "$ptr"
unzip -qo "$T"/aars/library-2.1.1.apklib -d "$ptr"
rm -f "$ptr"/src/com/handmark/pulltorefresh/library/PullToRefreshWebView.java "$ptr"/src/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView2.java
res+=(-S "$ptr/res")
pkgs+=(com.handmark.pulltorefresh.library)
for a in "$T"/test-aars/*.aar; do [ -e "$a" ] && unpack "$a" "$T/test-classes"; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$FW" \
	${extra:+--extra-packages "$extra"} -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.renvevel.aiproforremote.ait
CONFIG
