/*
 * Wraps one SharedPreferences file as typed static getters and setters, and holds no state of its
 * own: each call opens the file by name. Each value has its own key string. A getter returns a
 * fixed default when its key has never been written, and each setter commits one key. A getter and
 * its setter must use the identical key, or the getter silently falls back to its default.
 * getCurrentWorkspace is the one getter that computes a fallback instead of returning a constant.
 */
package com.calvilor.recovery.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvilor.recovery.R;

/**
 * All values live in the private file "com.calvilor.recovery".
 * Setters use commit(), which writes synchronously and returns false if the write fails.
 */
public class AppPreferences
{
  private static final String tag = AppPreferences.class.getSimpleName();

  /**
   * Sets the key that isFlashAppDownloaded reads; isRootAppDownloaded reads a separate key set by
   * setRootAppDownloaded.
   */
  public static boolean setFlashAppDownloaded(Context context)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putBoolean("com.calvilor.recovery.flashapp.download", true).commit();
  }

  /**
   * Defaults to false until setFlashAppDownloaded has run.
   */
  public static boolean isFlashAppDownloaded(Context context)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getBoolean("com.calvilor.recovery.flashapp.download", false);
  }

  /**
   * False until setAppInfoShown(context, true) is committed; setAppInfoShown can also set it back
   * to false.
   */
  public static boolean isAppInfoShown(Context context)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getBoolean("com.calvilor.recovery.appinfo.show", false);
  }

  public static String getPreDownloadedSize(Context context)
  {
    // The stored value is whatever string setPreDownloadedSize was given, with no format check;
    // only the default has the "0M/0M" form.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getString("com.calvilor.recovery.pre.downloaded.size", "0M/0M");
  }

  /**
   * Paired with setHasError; a fresh install reads false.
   */
  public static boolean hasError(Context context)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getBoolean("com.calvilor.recovery.has.error", false);
  }

  public static int getErrorTipId(Context context)
  {
    // Falls back to the R.string.unknown_error_tip resource id, so the result is a resource id
    // even before setErrorTipId has run.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getInt("com.calvilor.recovery.error.tip.id", R.string.unknown_error_tip);
  }

  public static String getCurrentWorkspace(Context context)
  {
    // A missing key and a stored empty string are treated alike; both take the fallback below.
    String workspace = context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getString("com.calvilor.recovery.current.workspace", "");
    if (workspace.equals(""))
      workspace = Util.findWorkspaceDirectory(context);
    return workspace;
  }

  public static String getPackagePath(Context context)
  {
    // Empty when unset; unlike getCurrentWorkspace there is no computed fallback, so callers must
    // handle the empty case.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getString("com.calvilor.recovery.package.path", "");
  }

  public static String getSelectedPackage(Context context)
  {
    // This key has no "com." prefix, unlike every other key in this file; setSelectedPackage
    // writes the same bare key.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getString("selected_package", "");
  }

  public static String getBackupFilePath(Context context)
  {
    // Empty when setBackupFilePath has not run.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getString("com.calvilor.recovery.backup_file_full_path", "");
  }

  public static String getLocalPackageFilePath(Context context)
  {
    SharedPreferences preferences = context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE);
    // Empty when setLocalPackageFilePath has not run; this path is stored separately from the
    // isPackageFromLocal flag.
    return preferences.getString("com.calvilor.recovery.local_package_file_full_path", "");
  }

  public static String getFlashErrorMessage(Context context)
  {
    // Paired with setFlashErrorMessage; empty when no message has been stored.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getString("com.baidur.rom.flash.err.msg", "");
  }

  private static SharedPreferences.Editor edit(Context context)
  {
    // Returns a fresh Editor each time; a put on it is discarded unless the caller finishes with
    // commit().
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit();
  }

  public static boolean setPreDownloadedSize(Context context, String size)
  {
    // Stored unchanged; getPreDownloadedSize returns exactly this string.
    return edit(context).putString("com.calvilor.recovery.pre.downloaded.size", size).commit();
  }

  public static boolean setErrorTipId(Context context, int tipId)
  {
    // Should be a string resource id, because getErrorTipId's default is one and callers may
    // resolve either to text.
    return edit(context).putInt("com.calvilor.recovery.error.tip.id", tipId).commit();
  }

  public static boolean setFlashErrorMessage(Context context, String message)
  {
    return edit(context).putString("com.baidur.rom.flash.err.msg", message).commit();
  }

  public static boolean setCurrentWorkspace(Context context, String wrksp)
  {
    // Storing an empty string makes getCurrentWorkspace compute a directory through
    // Util.findWorkspaceDirectory again.
    return edit(context).putString("com.calvilor.recovery.current.workspace", wrksp).commit();
  }

  public static boolean setHasError(Context context, boolean v)
  {
    return edit(context).putBoolean("com.calvilor.recovery.has.error", v).commit();
  }

  public static boolean setRootAppDownloaded(Context context)
  {
    // One-way flag: nothing in this class writes false to this key.
    return edit(context).putBoolean("com.calvilor.recovery.rootapp.download", true).commit();
  }

  /**
   * True only after setRootAppDownloaded; setFlashAppDownloaded does not affect it.
   */
  public static boolean isRootAppDownloaded(Context context)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getBoolean("com.calvilor.recovery.rootapp.download", false);
  }

  public static boolean setSelectedPackage(Context context, String selectedPackage)
  {
    return edit(context).putString("selected_package", selectedPackage).commit();
  }

  public static boolean setBackupFilePath(Context context, String backupFilePath)
  {
    return edit(context).putString("com.calvilor.recovery.backup_file_full_path", backupFilePath).commit();
  }

  public static boolean setLocalPackageFilePath(Context context, String filePath)
  {
    return edit(context).putString("com.calvilor.recovery.local_package_file_full_path", filePath).commit();
  }

  public static boolean setBackupStatus(Context context)
  {
    return edit(context).putInt("com.badu.rom.flash.backup_status", 1001).commit();
  }

  /**
   * False until setUserAgreed has committed.
   */
  public static boolean isUserAgreed(Context context)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getBoolean("com.calvilor.recovery.user.agreed", false);
  }

  public static boolean setUserAgreed(Context context)
  {
    // One-way flag: nothing in this class writes false, so isUserAgreed stays true once this
    // commit succeeds.
    return edit(context).putBoolean("com.calvilor.recovery.user.agreed", true).commit();
  }

  public static boolean isDeleteWhenSucceed(Context context)
  {
    // Defaults to false until setDeleteWhenSucceed stores true.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getBoolean("com.calvilor.recovery.delete.when.succeed", false);
  }

  public static boolean setDeleteWhenSucceed(Context context, Boolean isDelete)
  {
    // Takes a boxed Boolean and unboxes it, so passing null throws NullPointerException before
    // anything is written.
    return edit(context).putBoolean("com.calvilor.recovery.delete.when.succeed", isDelete.booleanValue()).commit();
  }

  public static boolean isWifiOnlyDownload(Context context)
  {
    // Unlike every other boolean getter here, this one defaults to true, so it reports true until
    // setWifiOnlyDownload(context, false) is committed.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getBoolean("com.calvilor.recovery.wifi.only.download", true);
  }

  public static boolean setWifiOnlyDownload(Context context, Boolean isWifiOnly)
  {
    // Unboxes the Boolean, so passing null throws NullPointerException.
    return edit(context).putBoolean("com.calvilor.recovery.wifi.only.download", isWifiOnly.booleanValue()).commit();
  }

  public static boolean setNotificationTime(Context context, long time)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putLong("com.calvilor.recovery.notification.time", time).commit();
  }

  public static long getNotificationTime(Context context)
  {
    // Returns -1 until setNotificationTime has stored a value.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getLong("com.calvilor.recovery.notification.time", -1L);
  }

  public static boolean setNotificationProgress(Context context, int progress)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putInt("com.calvilor.recovery.notification.progress", progress).commit();
  }

  public static int getNotificationProgress(Context context)
  {
    // Like the other notification getters, this returns -1 when its key has never been written.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getInt("com.calvilor.recovery.notification.progress", -1);
  }

  public static boolean setNotificationResult(Context context, int notificationResult)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putInt("com.calvilor.recovery.notification.result", notificationResult).commit();
  }

  public static int getNotificationResult(Context context)
  {
    // Returns -1 until setNotificationResult has run.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getInt("com.calvilor.recovery.notification.result", -1);
  }

  public static boolean setSupportPhone(Context context, boolean isSupportPhone)
  {
    // This setter and the two pairs after it store device support flags, each read back by a
    // matching getter that defaults to false.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putBoolean("com.baidu.rom.falsh.support.phone", isSupportPhone).commit();
  }

  public static boolean isSupportPhone(Context context)
  {
    SharedPreferences sharedPreferences = context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE);
    return sharedPreferences.getBoolean("com.baidu.rom.falsh.support.phone", false);
  }

  public static boolean setSupportMtkImei(Context context, boolean isSupportMtkImei)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putBoolean("com.baidu.rom.falsh.support.mtk.imei", isSupportMtkImei).commit();
  }

  public static boolean isSupportMtkImei(Context context)
  {
    SharedPreferences sharedPreferences = context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE);
    return sharedPreferences.getBoolean("com.baidu.rom.falsh.support.mtk.imei", false);
  }

  public static boolean setSupportSamsungEfs(Context context, boolean isSupportSamsungEfs)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putBoolean("com.baidu.rom.falsh.support.samsung.efs", isSupportSamsungEfs).commit();
  }

  public static boolean isSupportSamsungEfs(Context context)
  {
    SharedPreferences sharedPreferences = context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE);
    return sharedPreferences.getBoolean("com.baidu.rom.falsh.support.samsung.efs", false);
  }

  public static boolean setPackageFromLocal(Context context, boolean isFromLocal)
  {
    // Independent of the local package path key: setting this flag does not record a path, and
    // storing a path does not set this flag.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putBoolean("com.calvilor.recovery.package.from.local", isFromLocal).commit();
  }

  public static boolean isPackageFromLocal(Context context)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getBoolean("com.calvilor.recovery.package.from.local", false);
  }

  public static boolean setContinueDownload(Context context, boolean isContinueDownload)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putBoolean("com.calvilor.recovery.continue.download", isContinueDownload).commit();
  }

  public static boolean isContinueDownload(Context context)
  {
    // Defaults to false until setContinueDownload(context, true) is committed.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getBoolean("com.calvilor.recovery.continue.download", false);
  }

  public static boolean setNotificationStatus(Context context, int notificationStatus)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putInt("com.calvilor.recovery.notification.status", notificationStatus).commit();
  }

  public static int getNotificationStatus(Context context)
  {
    // Returns -1 until setNotificationStatus has stored a value.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getInt("com.calvilor.recovery.notification.status", -1);
  }

  public static boolean clearShowingNotification(Context context)
  {
    // Writes false instead of removing the key; isShowingNotification reads false in both cases.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putBoolean("com.calvilor.recovery.showing.notification", false).commit();
  }

  public static boolean isShowingNotification(Context context)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getBoolean("com.calvilor.recovery.showing.notification", false);
  }

  public static int getFailedCode(Context context)
  {
    // Defaults to 101 when setFailedCode has not run.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).getInt("com.calvilor.recovery.failed.code", 101);
  }

  public static boolean setFailedCode(Context context, int failedCode)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putInt("com.calvilor.recovery.failed.code", failedCode).commit();
  }

  public static boolean setDownloadConfigSuccess(Context context, boolean success)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putBoolean("com.calvilor.recovery.download.config.success", success).commit();
  }

  public static boolean setActivityStatus(Context context, int status)
  {
    // ActivityStatusHolder.setStatus calls this and updates its cached field whatever this commit
    // returns.
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putInt("com.baidu.rom.falsh.activity_status", status).commit();
  }

  public static int getActivityStatus(Context context)
  {
    SharedPreferences preferences = context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE);
    // Default read by a new ActivityStatusHolder before any status has been stored: 1001.
    return preferences.getInt("com.baidu.rom.falsh.activity_status", 1001);
  }

  public static boolean setAppInfoShown(Context context, boolean v)
  {
    return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit().putBoolean("com.calvilor.recovery.appinfo.show", v).commit();
  }
}
