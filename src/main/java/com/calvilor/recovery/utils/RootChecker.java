/*
 * Tests for root access in two ways. runSuCommand starts su, writes a command and exit to it, and
 * returns true only when su exits 0 and the output contains uid=0. isRooted runs it with id.
 * hasSuBinary looks for a file named su in a fixed list of directories. Any exception yields
 * false.
 */
package com.calvilor.recovery.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

public final class RootChecker
{
  private static String lastOutput = null;

  public static boolean isRooted()
  {
    return runSuCommand("id");
  }

  public static boolean runSuCommand(String cmd)
  {
    Process p = null;
    DataOutputStream os = null;
    boolean success = false;
    try
    {
      p = Runtime.getRuntime().exec("su");
      os = new DataOutputStream(p.getOutputStream());
      os.writeBytes(cmd + "\n");
      os.writeBytes("exit\n");
      os.flush();
      int ret = p.waitFor();

      BufferedReader rd = new BufferedReader(new InputStreamReader(p.getInputStream()));
      StringBuffer sb = new StringBuffer();
      while (true)
      {
        String o = rd.readLine();
        if (o == null)
          break;
        sb.append(o);
      }
      if (ret == 0)
      {
        // The output must contain uid=0, so a command that prints nothing like id output returns
        // false even when it exits 0.
        if ((sb.length() != 0) && (sb.toString().contains("uid=0")))
          success = true;
        else
          success = false;
      }
      else
      {
        rd = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        sb = new StringBuffer();
        while (true)
        {
          String o = rd.readLine();
          if (o == null)
            break;
          sb.append(o);
        }
      }
    }
    catch (Exception e)
    {
      // su missing or refused: not rooted
    }
    finally
    {
      try
      {
        if (os != null)
          os.close();
        // If exec threw, p is still null; destroy then throws here, and the catch below swallows
        // it.
        p.destroy();
      }
      catch (Exception ignored)
      {
      }
    }
    return success;
  }

  public static boolean hasSuBinary()
  {
    String[] places = { "/sbin", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local" };
    for (int i = 0; i < places.length; i++)
      if (containsFile(new File(places[i]).listFiles(), "su"))
        return true;
    return false;
  }

  private static boolean containsFile(File[] files, String name)
  {
    // A null listing, as listFiles returns for a missing or unreadable directory, counts as not
    // found.
    if (files != null)
      for (int i = 0; i < files.length; i++)
        if (files[i].getName().trim().equals(name))
          return true;
    return false;
  }
}
