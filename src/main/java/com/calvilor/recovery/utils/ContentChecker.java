/*
 * Checks that a string is non-blank and parses as a JSON object, after dropping one leading byte
 * order mark.
 */
package com.calvilor.recovery.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decides whether fetched config text may replace the cached copy: only text that parses as a
 * JSON object does, so an error page or a cut-off body keeps the old cache.
 */
public final class ContentChecker
{
  public static boolean isValid(String content)
  {
    if (content == null || content.trim().length() == 0)
      return false;
    // a leading byte order mark is skipped, as Downloader.readJson does
    if (content.startsWith("\uFEFF"))
      content = content.substring(1);
    try
    {
      // The parsed object is discarded. Only whether construction throws matters, so text that is
      // a JSON array or a bare value is rejected.
      new JSONObject(content);
      return true;
    }
    catch (JSONException e)
    {
      return false;
    }
  }
}
