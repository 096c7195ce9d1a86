/*
 * Keeps one process-wide holder for an int status that is persisted through AppPreferences.
 * getInstance creates the holder lazily, under a lock, with the first Context it is given, and
 * ignores the Context on later calls. Each getStatus call rereads preferences, so values written
 * elsewhere are seen.
 */
package com.calvilor.recovery.utils;

import android.content.Context;

public final class ActivityStatusHolder
{
  private static ActivityStatusHolder instance = null;
  private static Object lock = new Object();
  private Context context;
  private int status;

  private ActivityStatusHolder(Context context)
  {
    this.context = context;
    this.status = AppPreferences.getActivityStatus(this.context);
  }

  public static ActivityStatusHolder getInstance(Context context)
  {
    ActivityStatusHolder holder;
    synchronized (lock)
    {
      // The null check sits inside the synchronized block, so two threads racing here cannot both
      // construct a holder.
      if (instance == null)
        instance = new ActivityStatusHolder(context);
      holder = instance;
    }
    return holder;
  }

  public final int getStatus()
  {
    // Refreshes the cached field before returning it, so the field never serves a stale value to
    // callers.
    this.status = AppPreferences.getActivityStatus(this.context);
    return this.status;
  }

  public final void setStatus(int status)
  {
    AppPreferences.setActivityStatus(this.context, status);
    this.status = status;
  }
}
