#!/bin/bash
# Android steps of the Maven build (run by exec-maven-plugin):
#   aars DIR          unpacks the served AARs that copy-dependencies left in DIR/aars and puts
#                     their classes into DIR/classes (on the compile and test class paths)
#   resources DIR FWRES runs aapt over src/main/res and the AARs' res/: R.java for the app and every
#                     R package the code imports, the resource apk and Robolectric's test_config
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(cd "$(dirname "$0")/.." && mkdir -p "$2" && cd "$2" && pwd)
# R packages that the code imports besides the app's own (com.evvemex.facecam)
EXTRA=com.cydelor:com.cydelor.challenge:com.cydelor.gallery:com.cydelor.share:com.cydelor.shop:com.cydelor.watermark:com.elvivia.tva:com.melmemex.collage:com.melmemex.common:com.melmemex.faceeditor:com.melmemex.filter:com.facebook

case "$1" in
aars)
  mkdir -p $T/aar $T/classes
  for a in $T/aars/*.aar; do
    n=$(basename "$a" .aar)
    [ -f $T/aar/$n/.done ] && continue
    rm -rf $T/aar/$n; mkdir -p $T/aar/$n
    unzip -q -o "$a" -d $T/aar/$n
    for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do
      [ -f "$j" ] && { unzip -q -o "$j" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; }
    done
    touch $T/aar/$n/.done
  done
  ;;
resources)
  FW=$3
  RES=(-S src/main/res)
  PKGS=$EXTRA
  for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    [ -d $d/res ] && RES+=(-S $d/res)
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    [ -n "$p" ] && [ -d $d/res -o -f $d/R.txt ] && PKGS=$PKGS:$p
  done
  mkdir -p $T/generated-sources/r src/main/assets $T/classes/com/android/tools $T/symbols $T/public/values
  # the five R classes of the first commit give numeric ids: a first pass lists the resources that
  # exist, and public.xml pins each of those names to the id that those classes give it
  rm -f $T/public/values/public.xml
  aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    "${RES[@]}" -I "$FW" --output-text-symbols $T/symbols -J $T/symbols
  python3 build/public.py $T/symbols/R.txt $(printf "%s\n" "${RES[@]}" | grep -v "^-S$") > $T/public/values/public.xml
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S $T/public/values/.. "${RES[@]}" -A src/main/assets -I "$FW" \
    -J $T/generated-sources/r --extra-packages $PKGS -F $T/resources.ap_
  # the first commit holds its own com.evvemex.facecam.Manifest
  rm -f $T/generated-sources/r/com/evvemex/facecam/Manifest.java
  B=$(pwd)
  cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.evvemex.facecam
PROPS
  ;;
esac
