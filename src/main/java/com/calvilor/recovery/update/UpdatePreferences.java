/*
 * Copies an UpdateInfo into the shared preferences file and reads it back as an UpdatePreferences
 * snapshot. The getters default to empty strings and the version code to -1.
 */
package com.calvilor.recovery.update;

import android.content.Context;

import com.calvilor.recovery.config.UpdateInfo;

public class UpdatePreferences {
	private static final String logTag = UpdatePreferences.class.getSimpleName();
	/**
	 * These field defaults apply only to instances built directly, because load overwrites every
	 * one of them.
	 */
	public int newVersionCode = 1;
	public String newVersionName = "";
	public String appDownloadUri = "";
	public String appDigest = "";
	public String appSize = "";
	public String appUpdateInfo = "";
	
	public static String getNewVersionName(Context context) {
		return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE)
					.getString("com.calvilor.recovery.new.software.version.name", "");
	}
	
	/**
	 * Each value is committed on its own. Digest and size are always stored as empty strings,
	 * since nothing is read from UpdateInfo for them.
	 */
	public static void saveUpdateInfo(Context context, UpdateInfo updateInfo) {
		int versionCode = updateInfo.code;
		context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE)
			.edit().putInt("com.calvilor.recovery.new.software.version", versionCode).commit();
		String versionName = updateInfo.name;
		context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE)
			.edit().putString("com.calvilor.recovery.new.software.version.name", versionName).commit();
		String appDownloadUri = updateInfo.downloadUrl;
		context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE)
			.edit().putString("com.calvilor.recovery.application.download.uri", appDownloadUri).commit();
		String appDigest = "";
		context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE)
			.edit().putString("com.calvilor.recovery.application.digest", appDigest).commit();
		String appSize = "";
		// This key's spelling must stay identical to the one load reads; otherwise the size reads
		// back as the empty default.
		context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE)
			.edit().putString("com.calvilor.recovery.appliaction.size", appSize).commit();
		String appUpdateInfo = updateInfo.updateInfo;
		context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE)
			.edit().putString("com.calvilor.recovery.application.update.info", appUpdateInfo).commit();
	}
	
	public static String getAppDownloadUri(Context context) {
		return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE)
				.getString("com.calvilor.recovery.application.download.uri", "");
	}
	
	public static String getAppUpdateInfo(Context context) {
		return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE)
				.getString("com.calvilor.recovery.application.update.info", "");
	}
	
	/**
	 * A version code that was never saved reads as -1, which differs from the field default of 1.
	 */
	public static UpdatePreferences load(Context context) {
		UpdatePreferences prefs = new UpdatePreferences();

		prefs.newVersionCode = context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE)
							.getInt("com.calvilor.recovery.new.software.version", -1);
		prefs.newVersionName = getNewVersionName(context);
		prefs.appDownloadUri = getAppDownloadUri(context);
		prefs.appDigest = context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE)
				.getString("com.calvilor.recovery.application.digest", "");
		prefs.appSize = context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE)
				.getString("com.calvilor.recovery.appliaction.size", "");
		prefs.appUpdateInfo = getAppUpdateInfo(context);

		return prefs;
	}
	
	public final void logState() {
	}
}
