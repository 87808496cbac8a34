#!/usr/bin/env bash
# Runs Debian's aapt (v1) once: R.java for com.obrito.plugin and for each library package whose
# classes read their own R, and the resource apk that Robolectric loads.
# Usage: aapt.sh <src/main> <unpacked AARs> <target>
set -euo pipefail
main=$1 aars=$2 target=$3
packages=androidx.appcompat:androidx.appcompat.resources:androidx.biometric:androidx.cardview
packages+=:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.drawerlayout
packages+=:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview
packages+=:androidx.savedstate:androidx.startup:androidx.transition:androidx.viewpager2:com.bumptech.glide
packages+=:com.google.android.gms.base:com.google.android.gms.common:com.google.android.material
packages+=:com.newrelic.agent.android
args=(-S "$main/res")
for res in "$aars"/*/res; do [ -d "$res" ] && args+=(-S "$res"); done
mkdir -p "$target/generated-sources/r" "$target/android"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$packages" -F "$target/android/resources.ap_"
