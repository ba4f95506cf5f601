#!/bin/sh
# Unpacks each AAR dependency, puts its classes on the class path (target/classes) and runs aapt,
# which makes R for the app, for every AAR with resources and for com.google.android.gms, and the
# resource apk that Robolectric reads. Usage: aapt.sh <target folder> <dependency files...>
set -e
target=$1; shift
mkdir -p "$target/classes" "$target/generated-sources/r"
res=""
packages="com.google.android.gms"
for f in "$@"; do
  case "$f" in *.aar) ;; *) continue ;; esac
  name=$(basename "$f" .aar)
  dir="$target/aar/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$f" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res $res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" --extra-packages "$packages"
