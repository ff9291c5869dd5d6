#!/bin/bash
# Unpacks the support libraries (AARs) and compiles the app's resources with theirs:
# R classes for the app and each library package, and the resource package that Robolectric loads.
set -e
t=target
res=(-S src/main/res)
pkgs=()
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for a in $t/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' || [ $? = 11 ]; }  # 11: only META-INF
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
# AARs that only the tests need (Robolectric's androidx.test): their classes go on the test class path
for a in $t/aar-test/*.aar; do
  [ -f "$a" ] || continue
  unzip -qo "$a" classes.jar -d "${a%.aar}" && unzip -qo "${a%.aar}/classes.jar" -d $t/test-classes -x 'META-INF/*'
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.calvotec.xinego\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
