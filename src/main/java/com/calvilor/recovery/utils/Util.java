package com.calvilor.recovery.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.calvilor.recovery.R;
import com.calvilor.recovery.receiver.ExternalReceiver;
import com.calvilor.recovery.service.FlashService;
import com.calvilor.recovery.update.RecoveryInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	private static final String TAG = Util.class.getSimpleName();
	private static final char[] HEX_DIGITS =
	{
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
		'e', 'f'
	};

	/**
	 * Map an error code from the download service to a message resource.
	 * @param code error code
	 * @return error message resource id, -1 if the code is not handled.
	 */
	public static int getErrorMessageRes(int code)
	{
		int msgRes = -1;
		// Codes 1, 2, 4, 6, 7, 8 and 9 map to the network message and 3 to the write failure.
		// Unlisted codes give -1. getErrorDescription handles the same codes except 7.
		switch (code)
		{
		case 1:
			msgRes = R.string.network_unstable;
			break;
		case 2:
			msgRes = R.string.network_unstable;
			break;
		case 9:
			msgRes = R.string.network_unstable;
			break;
		case 8:
			msgRes = R.string.network_unstable;
			break;
		case 6:
			msgRes = R.string.network_unstable;
			break;
		case 3:
			msgRes = R.string.file_write_failed;
			break;
		case 4:
		case 7:
			msgRes = R.string.network_unstable;
			break;
		default:
			break;
		}
		return msgRes;
	}

	/**
	 * Build progress notification.
	 * @param context
	 *            application context.
	 * @param notification
	 *            notification to create.
	 * @param progress
	 *            progress value.
	 * @return notification built.
	 */
	public static Notification buildProgressNotification(Context context,
			Notification notification, int progress)
	{
		if (notification == null)
		{
			// A passed notification is reused and its flags are ORed in. The content view is
			// rebuilt on every call.
			notification = new Notification();
		}
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.notification_icon;
		notification.tickerText = context
				.getString(R.string.downloading);
		RemoteViews view = new RemoteViews(context.getPackageName(),
				R.layout.notification_view);
		// The bar maximum is 100, so progress is a percentage in 0..100 and is shown as-is with a
		// '%'.
		view.setProgressBar(R.id.progress_bar, 100, progress, false);
		view.setTextViewText(R.id.status,
				context.getString(R.string.downloading));
		view.setTextViewText(R.id.progress, progress + "%");
		view.setTextViewText(R.id.title,
				context.getString(R.string.public_recovery));
		view.setImageViewResource(R.id.app_icon,
				R.drawable.notification_icon);
		notification.contentView = view;
		Intent viewIntent = new Intent(
				"com.calvilor.recovery.notification.clicked");
		viewIntent.setClassName(context.getPackageName(),
				ExternalReceiver.class.getName());
		viewIntent.putExtra("com.calvilor.recovery.clean.notification", false);
		// Request code 0 and the same action and component are used in every notification here, so
		// they all share one PendingIntent. FLAG_UPDATE_CURRENT makes the extras of the latest
		// call, such as the clean flag, replace earlier ones.
		notification.contentIntent = PendingIntent.getBroadcast(context, 0,
				viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return notification;
	}

	public static Notification createFailureNotification(
			Context context, String description)
	{
		Notification failedNotification = new Notification(
				R.drawable.notification_icon, "",
				System.currentTimeMillis());
		// The failure notification stays ongoing, so the user cannot swipe it away. With a null
		// description it falls back to the generic download-failed text.
		failedNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		String contentTitle = context
				.getString(R.string.public_recovery);
		String contentText = description;
		if (contentText == null)
		{
			contentText = context
					.getString(R.string.download_failed);
		}
		Intent viewIntent = new Intent(
				"com.calvilor.recovery.notification.clicked");
		viewIntent.setClassName(context.getPackageName(),
				ExternalReceiver.class.getName());
		failedNotification.setLatestEventInfo(context, contentTitle,
				contentText, PendingIntent.getBroadcast(context, 0, viewIntent,
						PendingIntent.FLAG_UPDATE_CURRENT));
		return failedNotification;
	}

	/**
	 * format value to "XX.XXKB" | "XX.XXMB"
	 * @param size
	 *            size
	 * @return string for display
	 */
	public static String formatSize(long size)
	{
		String result;
		// Sizes up to 10485 bytes, at most about 10.24 KB, are shown in KB and larger ones in MB.
		// Digits after the second decimal are cut off, not rounded: 1536000 bytes gives 1.4648438
		// and then "1.46MB", and 2048 gives "2.0KB".
		if (size <= 10485.76)
		{
			String display = new Float((float) size / 1024).toString();
			int pointIndex;
			if ((pointIndex = display.indexOf(".")) > 0
					&& pointIndex < display.length() - 1)
			{
				int endIndex;
				// Keeps at most two digits after the point. A value like "2.0" is shorter than
				// that and is kept whole.
				if (display.length() < pointIndex + 3)
				{
					endIndex = display.length();
				}
				else
				{
					endIndex = pointIndex + 3;
				}
				display = display.substring(0, endIndex);
			}
			result = display + "KB";
		}
		else
		{
			String display = new Float((float) size / (1024 * 1024))
					.toString();
			int pointIndex;
			if ((pointIndex = display.indexOf(".")) > 0
					&& pointIndex < display.length() - 1)
			{
				int endIndex;
				if (display.length() < pointIndex + 3)
				{
					endIndex = display.length();
				}
				else
				{
					endIndex = pointIndex + 3;
				}
				display = display.substring(0, endIndex);
			}
			result = display + "MB";
		}
		return result;
	}

	/**
	 * Get system property by key.
	 * @param key
	 *            system property key.
	 * @return value.
	 */
	public static String getSystemProperty(String key)
	{
		return SystemProperties.get(key);
	}

	public static String toHexString(byte[] ab)
	{
		StringBuilder result = new StringBuilder(ab.length * 2);
		for (int i = 0; i < ab.length; i++)
		{
			// Masking before the shift keeps negative bytes from sign-extending. {0x1f, (byte)
			// 0xa0} gives "1fa0", using lowercase digits.
			result.append(HEX_DIGITS[(ab[i] & 0xf0) >>> 4]);
			result.append(HEX_DIGITS[ab[i] & 0xf]);
		}
		return result.toString();
	}

	public static void startLoadingAnimation(Context context, ImageView loading)
	{
		AnimationSet loadingAnim = (AnimationSet) AnimationUtils
				.loadAnimation(context, R.anim.loading_anim);
		loadingAnim.setInterpolator(new LinearInterpolator());
		loading.startAnimation(loadingAnim);
	}

	/**
	 * used to download resources through FlashService.
	 * @param context
	 *            context
	 * @param requestedFileName
	 *            to store downloaded file.
	 * @param requestUrl
	 *            to download from.
	 */
	public static void startDownload(Context context, String requestedFileName,
			String requestUrl)
	{
		// Any existing file at the target is removed first because the request sets resume to
		// false, so the download always starts from zero.
		File deleteFile = new File(requestedFileName);
		if (deleteFile.exists())
		{
			deleteFile.delete();
		}
		Intent downloadServiceStartIntent = new Intent(context,
				FlashService.class);
		downloadServiceStartIntent.setAction("com.calvilor.recovery.download");
		downloadServiceStartIntent.putExtra(
				"com.calvilor.recovery.request.uri", requestUrl);
		downloadServiceStartIntent.putExtra(
				"com.calvilor.recovery.local.file.name", requestedFileName);
		downloadServiceStartIntent.putExtra(
				"com.calvilor.recovery.show.progress", true);
		downloadServiceStartIntent.putExtra(
				"com.calvilor.recovery.resume.download", false);
		downloadServiceStartIntent.putExtra(
				"com.calvilor.recovery.show.notification", false);
		context.startService(downloadServiceStartIntent);
	}

	/**
	 * Check network utils.
	 * @param context
	 *            context
	 * @return true if network is connected.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null)
		{
			return false;
		}
		// True as soon as any network of any type reports CONNECTED. Null infos or a null manager
		// give false.
		NetworkInfo[] infos = connMgr.getAllNetworkInfo();
		if (infos != null)
		{
			for (int i = 0; i < infos.length; i++)
			{
				if (infos[i].getState() == NetworkInfo.State.CONNECTED)
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isFileOnSdcard(File file)
	{
		return isPathOnSdcard(file.getAbsolutePath());
	}

	/**
	 * check if the partition holding the file has room for the given size.
	 * @param absolute_filename
	 *            absolute_filename
	 * @param size
	 *            size
	 * @return hasEnoughSpace
	 */
	public static boolean hasEnoughSpace(String absolute_filename, long size)
	{
		boolean hasEnoughSpace = false;
		File f = new File(absolute_filename);
		long f_size = 0;
		if (f.exists())
		{
			f_size = f.length();
		}
		long available = getAvailableBytes(f.getParent());
		// The bytes the file already holds count as space it has already taken. With 100 bytes
		// available, a target size of 150 and 60 already on disk, 100 - 90 = 10 > 0 gives true. An
		// exact fit gives false, and a failed StatFs (-1) gives false unless the file is already
		// larger than size.
		if ((available - (size - f_size)) > 0)
		{
			hasEnoughSpace = true;
		}
		else
		{
			hasEnoughSpace = false;
		}
		return hasEnoughSpace;
	}

	/**
	 * get error description string by error code
	 * @param code
	 *            code
	 * @return string for display
	 */
	public static String getErrorDescription(int code)
	{
		String description = "";
		// Unlisted codes, including 7, give "".
		switch (code)
		{
		case 1:
			description = "client protocol e";
			break;
		case 2:
			description = "illegal arg e";
			break;
		case 9:
			description = "sock e";
			break;
		case 8:
			description = "sock timeout e";
			break;
		case 6:
			description = "null pointer e";
			break;
		case 3:
			description = "io e";
			break;
		case 4:
			description = "e";
			break;
		default:
			break;
		}
		return description;
	}

	/**
	 * Read build property.
	 * @param key
	 *            build property key
	 * @return value for the key.
	 */
	public static String readBuildProperty(String key)
	{
		File buildPropFile = new File("/system/build.prop");
		String version = "";
		BufferedReader reader = null;
		String line = null;
		if (buildPropFile.exists())
		{
			try
			{
				FileReader fr = new FileReader(buildPropFile);
				reader = new BufferedReader(fr);
				while (true)
				{
					line = reader.readLine();
					if (null == line)
					{
						break;
					}
					// A prefix match, so the first line starting with key wins, even if its key is
					// longer. Only the text between the first and second '=' is returned. The
					// result is "" if the file is missing or the key is absent.
					if (!line.startsWith(key))
					{
						continue;
					}
					version = line.split("=")[1];
					break;
				}
				reader.close();
			}
			catch (FileNotFoundException e)
			{
				// property file not readable, keep empty value
			}
			catch (IOException e)
			{
				// read failure, keep what was found so far
			}
		}
		return version;
	}

	public static boolean isWifiConnected(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
		{
			return false;
		}
		// Only the Wi-Fi network's connection state counts here, not whether Wi-Fi is switched on.
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null
				&& wifiInfo.getState() == NetworkInfo.State.CONNECTED)
		{
			return true;
		}
		return false;
	}

	public static void deleteFile(String path)
	{
		File file = new File(path);
		if (file.exists())
		{
			file.delete();
		}
	}

	public static boolean isMobileConnected(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
		{
			return false;
		}
		NetworkInfo mobileInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null
				&& mobileInfo.getState() == NetworkInfo.State.CONNECTED)
		{
			return true;
		}
		return false;
	}

	public static File[] listRootEntries()
	{
		File root = new File(getRootDirectory());
		File[] entries = null;
		if (root.exists())
		{
			// Returns null, not an empty array, when the root is missing or has no entry accepted
			// by WritableDirFilter.
			File[] files = root.listFiles(new WritableDirFilter());
			if (files != null && files.length > 0)
			{
				entries = files;
			}
		}
		return entries;
	}

	public static boolean isExternalStorageReady()
	{
		boolean available = true;
		String state = Environment.getExternalStorageState();
		// Only a storage state other than mounted is checked further. Everything from "sdcard"
		// onward is stripped from the path, so "/mnt/sdcard" gives "/mnt/", and storage is ready
		// if that directory holds at least one entry accepted by WritableDirFilter.
		if (!state.equals(Environment.MEDIA_MOUNTED))
		{
			String sdcardPath = Environment
					.getExternalStorageDirectory()
					.getAbsolutePath();
			Pattern p = Pattern.compile("sdcard.*");
			Matcher m = p.matcher(sdcardPath);
			sdcardPath = m.replaceAll("");
			File root = new File(sdcardPath);
			if (root.exists())
			{
				File[] files = root.listFiles(new WritableDirFilter());
				if (files == null || files.length <= 0)
				{
					available = false;
				}
			}
			else
			{
				available = false;
			}
		}
		return available;
	}

	/**
	 * check if sdcard(external storage) available
	 * @param context
	 *            context
	 * @return sdcard available or not
	 */
	public static boolean isSdcardAvailable(Context context)
	{
		boolean isAvailable = false;
		try
		{
			String workspace = AppPreferences
					.getCurrentWorkspace(context);
			if (workspace != null)
			{
				final String test_str = "z";
				File filepath;
				if (!workspace.endsWith("/"))
				{
					workspace += "/";
				}

				// The storage-type support checks run before any file is touched. A workspace on
				// unsupported storage is reported unavailable even when it is writable.
				if (isPathOnSdcard(workspace)
						&& !RecoveryInfo.isSupportSdcard(context))
				{
					// it is onsdcard, but not support sdcard
					return false;
				}
				if (!isPathOnSdcard(workspace)
						&& !RecoveryInfo
								.isSupportPhoneMemory(context))
				{
					// it is not on sdcard, but not support phone
					// storage
					return false;
				}

				filepath = new File(workspace
						+ ".test_sdcard_available_file");

				// An existing marker file counts as available with no write. Otherwise creating
				// the file and writing a single 'z' proves the directory is writable. Any
				// exception on the way gives false.
				if (filepath.exists())
				{
					isAvailable = true;
				}
				else
				{
					File parentDir = filepath.getParentFile();
					if (!parentDir.exists())
					{
						parentDir.mkdirs();
					}
					filepath.setReadable(true, false);
					filepath.setWritable(true, false);

					FileOutputStream os = new FileOutputStream(filepath);
					os.write(test_str.charAt(0));
					os.close();
					isAvailable = true;
				}
			}
		}
		catch (Exception e)
		{
			// any failure means the storage is not usable
		}
		return isAvailable;
	}

	/**
	 * check the build version against a restriction.
	 * @param versionRestrict
	 *            version restrict list
	 * @return is version restricted
	 */
	public static boolean isVersionRestricted(String versionRestrict)
	{
		// A null or empty restriction always counts as restricted. Otherwise the build is
		// restricted when the string, which may list several versions, contains its incremental
		// version.
		return versionRestrict == null || versionRestrict.isEmpty()
				|| versionRestrict.contains(
						readBuildProperty("ro.build.version.incremental"));
	}

	public static boolean hasDumcharPartition()
	{
		// Presence of /proc/dumchar_info is the only test. Its contents are not read.
		File dumcharInfo = new File("/proc/dumchar_info");
		return dumcharInfo.exists();
	}

	/**
	 * check if wifi is enabled.
	 * @param context
	 *            context
	 * @return isWifiEnabled
	 */
	public static boolean isWifiEnabled(Context context)
	{
		boolean isWifiEnable = false;
		try
		{
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// A missing manager or any exception is reported as disabled.
			isWifiEnable = wifiManager.isWifiEnabled();
		}
		catch (Exception e)
		{
			isWifiEnable = false;
		}
		return isWifiEnable;
	}

	public static boolean isPathOnSdcard(String path)
	{
		String mountFilename = "/proc/mounts";
		boolean isOnSdcard = false;
		// Cuts the path down to its first two components so it can be looked up as a mount point.
		// For example, "/storage/sdcard1/dingdong/" has slashes at 0, 8 and 16, giving
		// "/storage/sdcard1".
		int separatorIndex = path.indexOf('/');
		separatorIndex = path.indexOf('/', separatorIndex + 1);
		separatorIndex = path.indexOf('/', separatorIndex + 1);
		String mountPath = separatorIndex == -1 ? path : path.substring(
				0, separatorIndex);
		// The trailing space stops "/storage/sdcard1" from also matching a mount point such as
		// "/storage/sdcard10".
		String searchPattern = mountPath + " ";
		File mountFile = new File(mountFilename);
		String devicePath = "";
		if (mountFile.exists())
		{
			// find path in mounts
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(mountFile));
				String line = null;
				while (true)
				{
					line = reader.readLine();
					if (line == null)
					{
						break;
					}
					if (line.contains(searchPattern))
					{
						break;
					}
				}
				if (line != null)
				{
					// found mount point, parse to get device
					devicePath = line.split(" ")[0];
					// Keeps only the text after the last ':' of the device field, so
					// "/dev/block/vold/179:33" becomes "33". A device field with no ':' is kept
					// whole.
					devicePath = devicePath.substring(
							devicePath.lastIndexOf(':') + 1,
							devicePath.length());
					if (!devicePath.isEmpty())
					{
						// Padding with spaces makes the number match only as a whole column in
						// /proc/partitions, so " 3 " cannot match inside "33" or "179".
						devicePath = " " + devicePath + " ";
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// mounts not readable, device path stays unknown
			}
			catch (IOException e)
			{
				// read failure, use what was found so far
			}
			finally
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					// ignore close failure
				}
			}
			// Anything not proven to be on mmcblk1 counts as phone memory: a missing /proc/mounts,
			// an unmatched mount point, an unreadable file or a missing partition line all give
			// false.
			if (devicePath.isEmpty())
			{
				// when failed to get device path, assume phone memory.
				isOnSdcard = false;
			}
			else
			{
				String partitionFilename = "/proc/partitions";
				File partitionFile = new File(partitionFilename);
				if (partitionFile.exists())
				{
					// check if it is formatted as
					// "   179       32   62392320 mmcblk1p1"
					try
					{
						reader = new BufferedReader(new FileReader(partitionFile));
						String line = null;
						while (true)
						{
							line = reader.readLine();
							if (line == null)
							{
								break;
							}
							if (line.contains(devicePath))
							{
								if (line.contains("mmcblk1p1")
										|| line.contains("mmcblk1"))
								{
									isOnSdcard = true;
								}
								else
								{
									isOnSdcard = false;
								}
								break;
							}
						}
						if (line == null)
						{
							isOnSdcard = false;
						}
					}
					catch (FileNotFoundException e)
					{
						isOnSdcard = false;
					}
					catch (IOException e)
					{
						isOnSdcard = false;
					}
					finally
					{
						try
						{
							reader.close();
						}
						catch (IOException e)
						{
							// ignore close failure
						}
					}
				}
				else
				{
					isOnSdcard = false;
				}
			}
		}
		else
		{
			isOnSdcard = false;
		}
		return isOnSdcard;
	}

	public static int getVersionCode(Context context)
	{
		// Stays -1 when the package is not installed.
		int versionCode = -1;
		try
		{
			versionCode = context.getPackageManager().getPackageInfo(
					"com.calvilor.recovery", 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// keep -1 when the package is missing
		}
		return versionCode;
	}

	private static long getAvailableBytes(String path)
	{
		StatFs stat = null;
		long availableBytes = -1L;
		try
		{
			stat = new StatFs(path);
			// The cast to long before multiplying keeps block size times block count from
			// overflowing int on large partitions.
			availableBytes = (long) stat.getBlockSize()
					* stat.getAvailableBlocks();
		}
		catch (Exception e)
		{
			availableBytes = -1L;
		}
		return availableBytes;
	}

	public static String getRecoveryPartitionSize()
	{
		String legacyName = "/proc/dumchar_info";
		String partitionName = "/dev/recovery";
		File legacyFile = new File(legacyName);
		File partitionFile = new File(partitionName);
		String partitionSize = null;
		// Returns null unless both /proc/dumchar_info and the device node exist and a line
		// containing "recovery" is found.
		if (legacyFile.exists() && partitionFile.exists())
		{
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(legacyFile));
				String line = null;
				while (true)
				{
					line = reader.readLine();
					if (line == null)
					{
						break;
					}
					if (line.contains("recovery"))
					{
						String[] values = line.split("\\s{1,}");
						// Replacing "0x" with "0" lets parseLong read the column as radix 16. The
						// byte count is divided by 1024 to give KB, so "0x600000" becomes 6291456
						// bytes and then "6144".
						partitionSize = String
								.valueOf(Long.parseLong(
										values[1].replace("0x", "0"), 16) / 1024);
						break;
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// partition info not readable
			}
			catch (IOException e)
			{
				// read failure, size stays unknown
			}
			finally
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					// ignore close failure
				}
			}
		}
		return partitionSize;
	}

	public static String getNvramPartitionSize()
	{
		String legacyName = "/proc/dumchar_info";
		String partitionName = "/dev/nvram";
		File legacyFile = new File(legacyName);
		File partitionFile = new File(partitionName);
		String partitionSize = null;
		// Same parsing as getRecoveryPartitionSize, but for the first line containing "nvram". The
		// result is in KB, or null.
		if (legacyFile.exists() && partitionFile.exists())
		{
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(legacyFile));
				String line = null;
				while (true)
				{
					line = reader.readLine();
					if (line == null)
					{
						break;
					}
					if (line.contains("nvram"))
					{
						String[] values = line.split("\\s{1,}");
						partitionSize = String
								.valueOf(Long.parseLong(
										values[1].replace("0x", "0"), 16) / 1024);
						break;
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// partition info not readable
			}
			catch (IOException e)
			{
				// read failure, size stays unknown
			}
			finally
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					// ignore close failure
				}
			}
		}
		return partitionSize;
	}

	/**
	 * get version name of the recovery package.
	 * @param context
	 *            context to get package manager
	 * @return version name
	 */
	public static String getVersionName(Context context)
	{
		// Stays "" when the package is not installed.
		String packageVersionName = "";
		try
		{
			packageVersionName = context.getPackageManager().getPackageInfo(
					"com.calvilor.recovery", 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// keep empty name when the package is missing
		}
		return packageVersionName;
	}

	/**
	 * Find recovery device where image locates. find 'XXX/by-name/' and split
	 * line.
	 * @return recovery device path.
	 */
	public static String findRecoveryDevice()
	{
		File mountFile = new File("/proc/mounts");
		String recoveryDevice = null; // recovery device path(link)
		if (mountFile.exists())
		{
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(mountFile));
				String line = null;
				while (true)
				{
					line = reader.readLine();
					if (null == line)
					{
						break;
					}
					// Only the first mount line containing "/by-name/" is used. Its last path
					// component is swapped for "recovery", so ".../by-name/system" gives
					// ".../by-name/recovery". The result is null if that node does not exist.
					if (line.contains("/by-name/"))
					{
						// match to: XXX/by-name/
						String devicePath = line.split(" ")[0];
						if (devicePath.isEmpty())
						{
							continue;
						}
						// find last file separator
						int lastSeparatorIndex = devicePath.lastIndexOf("/");
						reader.close();
						if (-1 == lastSeparatorIndex)
						{
							return recoveryDevice;
						}
						else
						{
							// check if recovery device exists
							devicePath = devicePath.substring(0,
									lastSeparatorIndex + 1)
									+ "recovery";
							if (new File(devicePath).exists())
							{
								recoveryDevice = devicePath;
								return recoveryDevice;
							}
							else
							{
								return recoveryDevice;
							}
						}
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// mounts not readable
			}
			catch (IOException e)
			{
				// read failure, device stays unknown
			}
			finally
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					// ignore close failure
				}
			}
		}
		return recoveryDevice;
	}

	/**
	 * check if recovery image exists.
	 * @param context
	 *            context
	 * @return true if recovery image exists
	 */
	public static boolean hasRecoveryImage(Context context)
	{
		String recoveryFilePath = getRecoveryFilePath(context);
		File recoveryFile = new File(recoveryFilePath);
		return recoveryFile.exists();
	}

	/**
	 * get storage code.
	 * @param context
	 *            context
	 * @return storage code.
	 */
	public static int getStorageCode(Context context)
	{
		// 500 means the workspace is usable, 501 means external storage is shared, and 503 means
		// neither.
		int code = 503;
		if (Util.isSdcardAvailable(context))
		{
			code = 500;
		}
		else
		{
			// check phone memory shared state;
			if (Environment.MEDIA_SHARED.equals(Environment
					.getExternalStorageState()))
			{
				code = 501;
			}
		}
		return code;
	}

	/** find recovery partition path from platform directory. */
	public static String findPlatformRecoveryPath()
	{
		String partitionPath = null;
		File plaFile = new File("/dev/block/platform");
		if (plaFile.exists())
		{
			File[] subDirs = plaFile.listFiles(new VisibleDirFilter());
			if (subDirs != null && subDirs.length > 0)
			{
				for (int i = 0; i < subDirs.length; i++)
				{
					if (subDirs[i].isDirectory())
					{
						// Each visible subdirectory is tried with "recovery" and then "RECOVERY".
						// The first existing path wins, and null is returned if none matches.
						partitionPath = "/dev/block/platform" + "/"
								+ subDirs[i].getName()
								+ "/by-name/recovery";
						File partitionFile = new File(partitionPath);
						if (partitionFile.exists())
						{
							return partitionPath;
						}
						else
						{
							partitionPath = "/dev/block/platform" + "/"
									+ subDirs[i].getName()
									+ "/by-name/RECOVERY";
							partitionFile = new File(partitionPath);
							if (partitionFile.exists())
							{
								return partitionPath;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * find efs device by search '/proc/mounts'.
	 * @return xxx/efs device path, null if not found.
	 */
	public static String findEfsMountDevice()
	{
		File mountFile = new File("/proc/mounts");
		String efsPath = null;
		if (mountFile.exists())
		{
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(mountFile));
				String line = null;
				while (true)
				{
					line = reader.readLine();
					if (null == line)
					{
						break;
					}
					// yaffs lines are skipped. The first other line mentioning "/efs" decides the
					// result: its device if that exists, otherwise null.
					if (line.contains("/efs") && !line.contains("yaffs"))
					{
						efsPath = line.split(" ")[0];
						if (!efsPath.isEmpty())
						{
							reader.close();
							if (new File(efsPath).exists())
							{
								return efsPath;
							}
							else
							{
								return null;
							}
						}
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// mounts not readable
			}
			catch (IOException e)
			{
				// read failure, device stays unknown
			}
			finally
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					// ignore close failure
				}
			}
		}
		return null;
	}

	/**
	 * get recovery file path.
	 * @param context
	 *            context
	 * @return the path for recovery file.
	 */
	public static String getRecoveryFilePath(Context context)
	{
		// The file name is taken from the last segment of the recovery URL, with the online
		// version inserted before ".img". A URL ending in "/recovery.img" with online version 12
		// gives "<workspace>recovery-12.img". The workspace is expected to end with '/'.
		StringBuilder recoveryFilePathBuilder = new StringBuilder(
				String.valueOf(AppPreferences.getCurrentWorkspace(context)));
		String recoveryFileName = null;
		String recoveryUrl = RecoveryInfo.getRecoveryUri(context);
		if (recoveryUrl != null)
		{
			int i = recoveryUrl.lastIndexOf("/");
			if (-1 == i)
			{
				recoveryFileName = "recovery.img";
			}
			else
			{
				recoveryFileName = recoveryUrl.substring(i + 1);
				// replace() changes every ".img" in the name, not just the extension.
				recoveryFileName = recoveryFileName.replace(".img", "-"
						+ RecoveryInfo.getOnlineVersion(context)
						+ ".img");
			}
		}
		recoveryFilePathBuilder.append(recoveryFileName);
		return recoveryFilePathBuilder.toString();
	}

	private static File getLegacyStorageDirectory()
	{
		// call android.os.Environment.getLegacyExternalStorageDirectory first
		android.os.Environment environment = new android.os.Environment();
		File legacyFile = null;
		try
		{
			// getLegacyExternalStorageDirectory is looked up by reflection because it is not part
			// of the public SDK. Any failure, including an exception thrown inside it, falls back
			// to the public external storage directory.
			Method method = environment.getClass().getDeclaredMethod(
					"getLegacyExternalStorageDirectory");
			legacyFile = (File) method
					.invoke(environment, (Object[]) null);
		}
		catch (NoSuchMethodException e)
		{
			legacyFile = null;
		}
		catch (IllegalAccessException e)
		{
			legacyFile = null;
		}
		catch (IllegalArgumentException e)
		{
			legacyFile = null;
		}
		catch (InvocationTargetException e)
		{
			legacyFile = null;
		}
		catch (Exception e)
		{
			legacyFile = null;
		}

		if (legacyFile == null)
		{
			// fall back to Environment.getExternalStorageDirectory
			legacyFile = Environment.getExternalStorageDirectory();
		}
		return legacyFile;
	}

	public static void cancelDownload(Context context)
	{
		Intent downloadServiceStartIntent = new Intent(context,
				FlashService.class);
		downloadServiceStartIntent.setAction("com.calvilor.recovery.cancel.download");
		// Asks FlashService to stop the current download and delete its partial file.
		downloadServiceStartIntent.putExtra(
				"com.calvilor.recovery.cancel.and.delete.file", true);
		context.startService(downloadServiceStartIntent);
	}

	private static String getRootDirectory()
	{
		File esdExternalStorageDirectory = getLegacyStorageDirectory();
		String esdExternalStorageDirectoryPath = esdExternalStorageDirectory
				.getAbsolutePath();
		// find the index of '/' after the first one.
		String rootDirectory = esdExternalStorageDirectoryPath.substring(0,
				esdExternalStorageDirectoryPath.indexOf('/', 1))
				+ "/";
		return rootDirectory;
	}

	/*
	 * use the first root directory that is on sdcard; otherwise the first
	 * directory found under root; otherwise the legacy storage directory.
	 * the workspace is "dingdong/downloads/" under that directory.
	 */
	public static String findWorkspaceDirectory(Context context)
	{
		// Picks the first writable directory under the root that is on the sdcard. Failing that it
		// takes the first writable directory of any kind, and if there is none it uses the legacy
		// storage directory. "/storage/sdcard1" gives "/storage/sdcard1/dingdong/downloads/".
		File rootFolder = new File(getRootDirectory());
		File[] files = rootFolder
				.listFiles(new ContextWritableDirFilter(context));
		File sdcardFolder = null;
		String workspaceDir = null;
		int n;
		if (files == null)
		{
			n = 0;
		}
		else
		{
			n = files.length;
		}
		int sdindex = -1;
		for (int i = 0; i < n; i++)
		{
			if (isPathOnSdcard(files[i].getAbsolutePath()))
			{
				sdindex = i;
				break;
			}
		}

		if (sdindex != -1)
		{
			sdcardFolder = files[sdindex];
			workspaceDir = sdcardFolder.getAbsolutePath();
		}
		else
		{
			if (n > 0)
			{
				sdcardFolder = files[0];
				workspaceDir = sdcardFolder.getAbsolutePath();
			}
			else
			{
				// use phone memory
				workspaceDir = getLegacyStorageDirectory().getAbsolutePath();
			}
		}

		// add '/' to the end if there is no
		if (!workspaceDir.endsWith("/"))
		{
			workspaceDir += "/";
		}
		workspaceDir += "dingdong/downloads/";
		return workspaceDir;
	}

	/**
	 * Get notification according to background notification status.
	 * @param context
	 * @return notification to build. null if not needed.
	 */
	public static Notification getNotificationForStatus(Context context)
	{
		Notification notification = null;
		int status = AppPreferences.getNotificationStatus(context);
		long when = AppPreferences.getNotificationTime(context);
		Intent viewIntent = new Intent("com.calvilor.recovery.notification.clicked");
		viewIntent.setClassName(context.getPackageName(), ExternalReceiver.class.getName());
		// 1000 rebuilds the progress notification from the stored percentage, 1001 shows paused,
		// and 1002 shows the finished result, where 0 means success. Any other status returns
		// null. Paused and finished can be dismissed and set the clean flag to true.
		switch (status)
		{
		case 1000:
			int progress = AppPreferences.getNotificationProgress(context);
			notification = Util.buildProgressNotification(context, null, progress);
			break;
		case 1001:
			notification = new Notification(R.drawable.notification_icon, "", when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			String paused = context.getString(R.string.public_recovery);
			String content = context.getString(R.string.paused);
			viewIntent.putExtra("com.calvilor.recovery.clean.notification", true);
			notification.setLatestEventInfo(context, paused, content,
					PendingIntent.getBroadcast(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			break;
		case 1002:
			notification = new Notification(R.drawable.notification_icon, "", when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			String title = context.getString(R.string.public_recovery);
			String text;
			int downloadResult = AppPreferences.getNotificationResult(context);
			if (downloadResult == 0)
			{
				text = context.getString(R.string.download_successed);
			}
			else
			{
				text = context.getString(R.string.download_failed);
			}
			viewIntent.putExtra("com.calvilor.recovery.clean.notification", true);
			notification.setLatestEventInfo(context, title, text,
					PendingIntent.getBroadcast(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			break;
		default:
			// not handled status
			break;
		}
		return notification;
	}

	/**
	 * get device id.
	 * @param context
	 *            activity context.
	 * @return device id.
	 */
	public static String getDeviceId(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		// A null device id is replaced by fifteen zeros, so callers always get a non-null string.
		if (null == tm.getDeviceId())
		{
			deviceId = "000000000000000";
		}
		else
		{
			deviceId = tm.getDeviceId();
		}
		return deviceId;
	}

	/**
	 * Returns a {@link NameComparator} bound to this instance.
	 */
	public final Comparator getAscendingComparator()
	{
		return new NameComparator(this);
	}

	/**
	 * Returns a {@link ReverseComparator} bound to this instance.
	 */
	public final Comparator getDescendingComparator()
	{
		return new ReverseComparator(this);
	}
}
