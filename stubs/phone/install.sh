#!/bin/sh
# Lays out the device stand-in on this machine (run as root; safe to run twice): the stand-in su
# at /system/xbin/su (where RootChecker.hasSuBinary looks), a /system/build.prop with a model
# that the server stand-in knows, a recovery partition image at
# /dev/block/platform/stub/by-name/recovery (where Util.findPlatformRecoveryPath looks) and an EFS
# partition image beside it.
set -e
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p /system/xbin /dev/block/platform/stub/by-name
ln -sf "$here/su" /system/xbin/su
cat > /system/build.prop <<PROP
ro.product.model=Calvi One
ro.product.device=calvi_one
ro.product.name=calvi_one
ro.build.version.release=4.2.2
ro.build.version.incremental=eng.1
PROP
part=/dev/block/platform/stub/by-name/recovery
[ -f "$part" ] || head -c 65536 /dev/zero > "$part"
efs=/dev/block/platform/stub/by-name/efs
[ -f "$efs" ] || head -c 16384 /dev/urandom > "$efs"
