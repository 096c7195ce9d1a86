/*
 * Accepts only directories that are not hidden; writability is not checked.
 */
package com.calvilor.recovery.utils;

import java.io.File;
import java.io.FileFilter;

final class VisibleDirFilter
  implements FileFilter
{
  public final boolean accept(File f)
  {
    return (f.isDirectory()) && (!f.isHidden());
  }
}
