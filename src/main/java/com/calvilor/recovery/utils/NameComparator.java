/*
 * Orders FileItem objects by lower-cased name, so "b.zip" sorts after "A.zip"; other element types
 * throw ClassCastException.
 */
package com.calvilor.recovery.utils;

import com.calvilor.recovery.widget.FileItem;

import java.util.Comparator;

public final class NameComparator
  implements Comparator
{
  final Util util;

  public NameComparator(Util util)
  {
    this.util = util;
  }

  public final int compare(Object o1, Object o2)
  {
    FileItem file0 = (FileItem)o1;
    FileItem file1 = (FileItem)o2;

    return file0.getName().toLowerCase().compareTo(file1.getName().toLowerCase());
  }
}
