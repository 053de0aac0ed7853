#!/usr/bin/env bash
# The Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# Maven puts no AAR on a class path, so this unzips each AAR's classes into target/classes
# (target/test-classes for test-only AARs), runs Debian's aapt over the app's and every AAR's res
# for the R classes and resources.ap_, compiles the R classes, and tells Robolectric where the
# manifest and resources are.
set -euo pipefail
base=$1
t=$base/target
stamp=$t/resources.ap_
newer=$(find "$base/pom.xml" "$base/build" "$base/src/main/AndroidManifest.xml" "$base/src/main/res" "$base/src/main/assets" -newer "$stamp" 2>/dev/null | head -1 || true)
if [ -f "$stamp" ] && [ -z "$newer" ] && [ -f "$t/classes/androidx/core/R.class" ]; then exit 0; fi

rm -rf "$t/aar" "$t/generated-r"
mkdir -p "$t/aar" "$t/generated-r" "$t/classes" "$t/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$t"/aars-all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$t/aars/$name.aar" ]; then out=$t/classes; else out=$t/test-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ "$out" = "$t/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 10 rejects <id name="x"/> and the API 31 attribute android:lStar (framework-res is API 29).
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g; s#<attr name="android:lStar"\s*/>##g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-r" -F "$stamp"
javac -nowarn -encoding UTF-8 -d "$t/classes" $(find "$t/generated-r" -name R.java)

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$stamp
android_custom_package=com.raldero.congregacion
EOF
