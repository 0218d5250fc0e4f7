#!/usr/bin/env bash
# Called by the build (pom.xml): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (main ones in target/classes, test-only ones in target/test-classes),
# and has Debian's aapt make R for the app and each library package that reads one, and the
# compiled resources (target/resources.ap_) that Robolectric loads.
set -e
out=target
rm -rf $out/aar-unpacked
mkdir -p $out/classes $out/test-classes $out/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $out/aar/main/*.aar $out/aar/test/*.aar; do
    name=$(basename $aar .aar)
    dir=$out/aar-unpacked/$name
    [ -d $dir ] && continue
    mkdir -p $dir
    unzip -qo $aar -d $dir
    classes=$out/classes
    [ $aar = $out/aar/test/$name.aar ] && classes=$out/test-classes
    [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $classes -x 'META-INF/*'
    [ $classes = $out/classes ] || continue
    [ -s $dir/R.txt ] && packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1))
    # androidx.core's res/ clashes with support-compat's; its R still comes from the others.
    case $name in
        androidx.core.core-*) ;;
        *) [ -d $dir/res ] && res+=(-S $dir/res) ;;
    esac
done
aapt package -f -m --auto-add-overlay -J $out/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F $out/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
