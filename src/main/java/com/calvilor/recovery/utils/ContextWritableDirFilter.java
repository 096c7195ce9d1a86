package com.calvilor.recovery.utils;

import android.content.Context;

import com.calvilor.recovery.update.RecoveryInfo;

import java.io.File;
import java.io.FileFilter;

/**
 * Like the writable-directory filters, but also rejects directories on storage that RecoveryInfo
 * reports unsupported for this context.
 */
final class ContextWritableDirFilter
  implements FileFilter
{
  private final Context context;

  ContextWritableDirFilter(Context context)
  {
    this.context = context;
  }

  public final boolean accept(File f)
  {
    // The storage the directory lives on must be supported before the directory itself is checked
    return (Util.isFileOnSdcard(f) ? RecoveryInfo.isSupportSdcard(this.context) : RecoveryInfo.isSupportPhoneMemory(this.context))
      && (f.isDirectory()) && (!f.isHidden()) && (f.canWrite());
  }
}
