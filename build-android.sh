#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in
# target/aars/{main,test}, puts their classes on the class path (test-only AARs in
# test-classes) and links src/main/res with the AARs' res through aapt, writing R.java for
# the app and for every library package whose classes read their own R.
set -e
target="$1"
cd "$target/.."
aars="$target/aars"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$aars/unpacked"

res_args=()
for aar in "$aars"/test/*.aar; do
    name=$(basename "$aar" .aar)
    out="$aars/unpacked/$name"
    classes="$target/test-classes"
    [ -e "$aars/main/$name.aar" ] && classes="$target/classes"
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    # aapt can't take support-28 and androidx res together; androidx classes find the
    # same names through --extra-packages.
    if [ "$classes" = "$target/classes" ] && [ -d "$out/res" ] && [[ "$name" != androidx.* ]]; then
        res_args+=(-S "$out/res")
    fi
done

packages=android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview
packages=$packages:android.support.compat:android.support.coordinatorlayout:android.support.transition
packages=$packages:android.support.mediacompat:android.support.v7.cardview:androidx.core
packages=$packages:androidx.coordinatorlayout:com.google.android.gms.base:com.google.android.gms.common
packages=$packages:me.dm7.barcodescanner.core

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$packages"
