#!/bin/bash
# Builds the Android side of the app for Maven (run at generate-sources by exec-maven-plugin):
# unpacks the support-library AARs and the pull-to-refresh apklib that maven-dependency-plugin
# copied to target/android-libs, then has Debian's aapt make R (the app's and the libraries')
# and the resource package target/resources.ap_ that Robolectric reads.
# Arguments: project dir, target dir, framework-res.apk.
set -euo pipefail
base=$1
target=$2
framework=$3
libs=$target/android-libs
gen=$target/generated-sources/r

mkdir -p "$target/classes" "$target/test-classes" "$gen"
res_args=()
packages=()
for aar in "$libs"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$libs/$name
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  case $name in
    androidx.test.*) out=$target/test-classes ;;
    *) out=$target/classes ;;
  esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$out"
  fi
  if [ "$out" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

ptr=$libs/pulltorefresh
rm -rf "$ptr"
mkdir -p "$ptr"
unzip -q -o "$libs"/*.apklib -d "$ptr"
res_args+=(-S "$ptr/res")
packages+=(com.handmark.pulltorefresh.library)

asset_args=()
if [ -d "$base/src/main/assets" ]; then asset_args=(-A "$base/src/main/assets"); fi
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$target/resources.ap_"

# The app's R stands beside the first commit's hand-written R.java, which the compiler excludes
# by its path; the generated one is compiled from another folder.
mkdir -p "$gen/app"
mv "$gen/cn/teltaren/xxt/jiezhangjz/R.java" "$gen/app/R.java"
