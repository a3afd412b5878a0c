#!/bin/bash
# Maven's generate-sources step: puts each AAR's classes into target/classes (the old support
# library first, so androidx wins where both ship a class) and has Debian's aapt make R and the
# resource apk (resources and assets) that Robolectric loads.
set -e
T=target X=target/aar-x
rm -rf $X $T/assets $T/generated-sources/r
mkdir -p $X $T/classes $T/assets $T/generated-sources/r $T/test-classes/com/android/tools
cp -r src/main/assets/. $T/assets/
res=() pkgs=()
for f in $(ls $T/aar/com.android.support.* $T/aar/android.arch.* 2>/dev/null) \
         $(ls $T/aar/*.aar | grep -v -e /com.android.support. -e /android.arch.); do
    d=$X/$(basename $f .aar)
    unzip -qo $f -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
        [ -f $j ] && unzip -qo $j -d $T/classes
    done
    case $f in */com.android.support.*|*/android.arch.*) continue;; esac
    [ -d $d/assets ] && cp -r $d/assets/. $T/assets/
    if [ -d $d/res ]; then
        find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
        res+=(-S $d/res)
        pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -0 webp -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.taltato.wsemoji
END
