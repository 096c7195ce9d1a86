/*
 * Sorts FileItem objects by descending getTime(): times 5 and 9 sort as 9 then 5, because the
 * second item is compared against the first.
 */
package com.calvilor.recovery.utils;

import com.calvilor.recovery.widget.FileItem;

import java.util.Comparator;

public final class ReverseComparator
  implements Comparator
{
  final Util util;

  public ReverseComparator(Util util)
  {
    this.util = util;
  }

  public final int compare(Object o1, Object o2)
  {
    FileItem file0 = (FileItem)o1;
    FileItem file1 = (FileItem)o2;

    return file1.getTime().compareTo(file0.getTime());
  }
}
