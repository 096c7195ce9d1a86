/*
 * Decompresses a gzip stream into a file in 4096-byte chunks. Both streams the caller passes in
 * are closed when it returns, even if decompression throws.
 */
package com.calvilor.recovery.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class GzipUtils
{
  public static void gunzip(InputStream in, FileOutputStream out)
    throws IOException
  {
    try
    {
      GZIPInputStream gzip = new GZIPInputStream(in);
      byte[] buff = new byte[4096];
      while (true)
      {
        int len = gzip.read(buff);
        // read returns -1 at end of stream; a 0 is also treated as the end.
        if (len <= 0)
          break;
        out.write(buff, 0, len);
      }
      gzip.close();
      out.flush();
    }
    finally
    {
      in.close();
      out.close();
    }
  }
}
