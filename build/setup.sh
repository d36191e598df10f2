#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt, the framework resources it compiles against, ffmpeg)
# and makes the device paths the app names: its database folder, and its encoder binary, for which
# Debian's ffmpeg stands in.
set -euo pipefail
need=""
for p in aapt android-framework-res ffmpeg; do dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"; done
if [ -n "$need" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq && apt-get install -y -qq $need >/dev/null
fi
mkdir -p /data/data/jalvomex.weddingmoviemaker/databases
ln -sf "$(command -v ffmpeg)" /data/data/jalvomex.weddingmoviemaker/ffmpeg
