package com.calvilor.recovery.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts only directories that are both visible and writable.
 */
final class WritableDirFilter2
  implements FileFilter
{
  public final boolean accept(File f)
  {
    return (f.isDirectory()) && (!f.isHidden()) && (f.canWrite());
  }
}
