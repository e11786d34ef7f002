#!/usr/bin/env bash
# Run by Maven in generate-sources. Unzips each AAR that maven-dependency-plugin copied to target/aar,
# puts its classes in target/classes, and compiles app + AAR resources with aapt v1 (R.java + resources.ap_).
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip
fi
T="${1:-target}"; rm -rf $T/aar-x; mkdir -p $T/classes $T/generated-sources/aapt $T/aar-x
S=(); PK=()
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar); unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ]; then
    # AGP-merged values.xml uses forms aapt v1 rejects: <id name=..>, and format= on android: attrs in styleables
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt v1 rejects forward references to ids declared later in the same layout: make them @+id
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S+=(-S "$d/res")
    PK+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${PK[*]}")" -J $T/generated-sources/aapt -F $T/resources.ap_
echo "aapt: app + ${#PK[@]} library res dirs: ${PK[*]}"
