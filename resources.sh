#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, then links the app's and the libraries'
# resources with Debian's aapt 1: R for every package and target/resources.ap_.
set -euo pipefail
t=target; cd "$(dirname "$0")"
# up to date: nothing in res, the manifest or pom.xml is newer than the last link
[ -f $t/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml -newer $t/resources.ap_ | head -1)" ] && exit 0
rm -rf $t/aar; mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
S=(); pk=()
for a in $t/aars/*.aar $t/test-aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  out=$t/classes; [[ $a == */test-aars/* ]] && out=$t/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [ -d "$d/res" ] || continue
  # aapt 1 reads older syntax than the AARs ship
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  S+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
IFS=:; aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  --extra-packages "${pk[*]}" -I $t/android-all-14.jar -J $t/generated-sources/r -F $t/resources.ap_
