#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks each AAR of target/aar-files into target/aar, puts its
# classes beside the app's (those of test-only AARs in target/test-libs), then makes R for the app and for
# every library with resources, and packs the resources, with Debian's aapt.
# Arguments: the folder for R.java, the packed resources file, framework-res.apk.
set -euo pipefail
r_dir=$1 res_apk=$2 framework=$3
mkdir -p "$r_dir" target/classes target/test-libs
res=() pkgs=()
for f in target/aar-files/*.aar; do
    n=$(basename "$f" .aar) d=target/aar/$(basename "$f" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    to=target/classes
    case $n in monitor-*|espresso-*) to=target/test-libs;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$to" -x 'META-INF/*'
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # The repo holds androidx/cardview/R.java itself.
    [ "$p" = androidx.cardview ] || pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$r_dir" -F "$res_apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
