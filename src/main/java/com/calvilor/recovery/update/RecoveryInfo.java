/*
 * Turns a server JSON reply into recovery flashing settings, keeps them in a shared preferences
 * file, and reads them back as a RecoveryInfo snapshot. saveFromJson parses the recovery and
 * flash_info objects, reads a local version and iteration from a config file, and commits each
 * value under its own key. readRecoveryInfo rebuilds an instance from those keys, using defaults
 * for missing ones. The autoDetect methods instead build dd command templates from partitions
 * found on the device and save them under the same command keys, so the last writer wins. Device
 * support flags go to AppPreferences along the way.
 */
package com.calvilor.recovery.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class RecoveryInfo {
	private static final String logTag = RecoveryInfo.class.getSimpleName();
	// command templates keep %s as a format placeholder
	private static String flashRecoveryCmdTemplate = "";
	/**
	 * These templates are static and shared by every autoDetect call. Each call overwrites its
	 * pair only on success and saves it right away, so a saved value never depends on an earlier
	 * call.
	 */
	private static String backupRecoveryCmdTemplate = "";
	private static String backupImeiCmdTemplate = "";
	private static String restoreImeiCmdTemplate = "";
	private static String backupEfsCmdTemplate = "";
	private static String restoreEfsCmdTemplate = "";

	/**
	 * The instance fields mirror the saved keys. readRecoveryInfo fills them, and saveFromJson
	 * uses them as a staging copy before committing.
	 */
	public String uri = "";
	public int size = 0;
	public String digest = "";
	public String unused = "";
	public int extraVersion = 0;
	public String localVersion = "";
	/**
	 * Stays -1 when the config file is missing or has no iteration line.
	 */
	public int localIteration = -1;
	public boolean supportSdcard = false;
	public boolean supportPhoneMemory = false;
	public String flashCmd = "";
	public String backupCmd = "";
	public String backupImeiCmd = "";
	public String restoreImeiCmd = "";
	public boolean needUnlock = false;
	public String unlockUrl = "";
	
	public static String getOnlineVersion(Context context) {
		return getPrefs(context).getString("com.calvilor.recovery.version.online", "");
	}
	
	/**
	 * While this is stored as true, getNeedUnlock reports false whatever the server's needunlock
	 * value was.
	 */
	public static boolean setNeedUnlockConfirm(Context context, Boolean need) {
		return getPrefsEditor(context).putBoolean("com.calvilor.recovery.need.unlock.confirm", need).commit();
	}
	
	public static boolean setOnlineVersion(Context context, String version) {
		return getPrefsEditor(context).putString("com.calvilor.recovery.version.online", version).commit();
	}
	
	/**
	 * Returns true only when both the recovery and flash_info objects exist and both command
	 * strings are non-null. Every other path clears the phone support flag and writes none of the
	 * recovery keys.
	 */
	public static boolean saveFromJson(Context context, JSONObject json) {
		boolean ret = false;
		
		RecoveryInfo info = new RecoveryInfo();
		
		// A null reply, or one missing either object, turns off phone, MTK IMEI and Samsung EFS
		// support.
		if (json == null || json.optJSONObject("recovery") == null || json.optJSONObject("flash_info") == null) {
			AppPreferences.setSupportPhone(context, false);
			AppPreferences.setSupportMtkImei(context, false);
			AppPreferences.setSupportSamsungEfs(context, false);
		} else {
			JSONObject recPkg = json.optJSONObject("recovery");
			JSONObject cmdArgs = json.optJSONObject("flash_info");
			// optBoolean, optString and optInt give false, an empty string and 0 for absent keys,
			// so missing fields are stored as those values.
			info.needUnlock = json.optBoolean("needunlock");
			info.unlockUrl = json.optString("unlockurl");
			
			info.uri = recPkg.optString("uri");
			info.size = recPkg.optInt("size");
			info.digest = recPkg.optString("hash");
	    	info.supportSdcard = cmdArgs.optBoolean("supportSdcard");
	    	info.supportPhoneMemory = cmdArgs.optBoolean("supportPhoneMemory");
	    	info.flashCmd = cmdArgs.optString("cmd");
	    	info.backupCmd = cmdArgs.optString("backupCmd");
	    	if (info.flashCmd != null && info.backupCmd != null) {
	    		// the server encodes line breaks as an escaped <br/>
	    		info.flashCmd = info.flashCmd.replace("&#60;br/&#62;", "\n");
	    		info.backupCmd = info.backupCmd.replace("&#60;br/&#62;", "\n");
	    		// Both IMEI commands are null at this point, so the check below takes its else
	    		// branch. That branch clears the MTK flag when a dumchar partition exists and the
	    		// Samsung EFS flag otherwise.
	    		info.backupImeiCmd = null;
	    		info.restoreImeiCmd = null;
	    		if (info.backupImeiCmd != null && info.restoreImeiCmd != null) {
	    			info.backupImeiCmd = info.backupImeiCmd.replace(
	    					"&#60;br/&#62;", "\n");
	    			info.restoreImeiCmd = info.restoreImeiCmd.replace(
	    					"&#60;br/&#62;", "\n");
	    			if (Util.hasDumcharPartition()) {
	    				AppPreferences.setSupportMtkImei(context, true);
	    			} else {
	    				AppPreferences.setSupportSamsungEfs(context, true);
	    			}
	    		} else {
	    			if (Util.hasDumcharPartition()) {
	    				AppPreferences.setSupportMtkImei(context, false);
	    			} else {
	    				AppPreferences.setSupportSamsungEfs(context, false);
	    			}
	    		}
	    		// The config file is optional. If it cannot be opened, localVersion stays empty
	    		// and localIteration stays -1.
	    		FileInputStream inputStream = null;
	    		try {
	    			inputStream = new FileInputStream("/data/local/tmp/.ddrec.conf");
	    		} catch (Exception e) {
	    			// a missing config file leaves the local version unset
	    		}
	    		if (inputStream != null) {
	    			BufferedReader br = null;
	    			try {
	    				br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
	    				String line = null;
	    				// Each trimmed line is matched by substring, and its value is the text
	    				// between the first and any second colon. For example, "[version]:2.1"
	    				// gives "2.1" and "[iteration]:7" gives 7. A line with no colon, or a
	    				// non-numeric iteration, throws; that ends the loop but keeps the values
	    				// already read.
	    				while ((line = br.readLine()) != null) {
	    					line = line.trim();
	    					if (line.contains("[version]")) {
	    						info.localVersion = line.split(":")[1];
	    					}
	    					if (line.contains("[iteration]")) {
	    						info.localIteration = Integer.parseInt(line.split(":")[1]);
	    					}
	    				}
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			} finally {
	    				try {
	    					br.close();
	    				} catch(IOException ioe) {
	    					// ignore
	    				}
	    			}
	    		}
				// store RecoveryInfo
				getPrefsEditor(context).putString("com.calvilor.recovery.recovery.uri", info.uri).commit();
				// Every key is committed through its own new editor. A failure partway therefore
				// leaves the earlier keys written and the later ones holding old values.
				getPrefsEditor(context).putInt("com.calvilor.recovery.recovery.size", info.size).commit();
				getPrefsEditor(context).putString("com.calvilor.recovery.version.local", info.localVersion).commit();
				getPrefsEditor(context).putInt("com.calvilor.recovery.iteration.local", info.localIteration).commit();
				getPrefsEditor(context).putString("com.calvilor.recovery.recovery.digest", info.digest).commit();
				getPrefsEditor(context).putBoolean("com.calvilor.recovery.support.sdcard", info.supportSdcard).commit();
				getPrefsEditor(context).putBoolean("com.calvilor.recovery.support.phone.memory", info.supportPhoneMemory).commit();
				saveFlashCmd(context, info.flashCmd);
				saveBackupCmd(context, info.backupCmd);
				// Passing a null value to putString removes the key, so the IMEI getters then
				// return an empty string.
				saveBackupImeiCmd(context, info.backupImeiCmd);
				saveRestoreImeiCmd(context, info.restoreImeiCmd);
				getPrefsEditor(context).putBoolean("com.calvilor.recovery.need.unlock", info.needUnlock).commit();
				getPrefsEditor(context).putString("com.calvilor.recovery.unlockurl", info.unlockUrl).commit();
				// Phone support is marked only after every value above has been written.
				AppPreferences.setSupportPhone(context, true);
				ret = true;
	    	} else {
				AppPreferences.setSupportPhone(context, false);
	    	}
		}
	    return ret;
	}

	public static String getRecoveryUri(Context context) {
		return getPrefs(context).getString("com.calvilor.recovery.recovery.uri", "");
	}

	public static int getRecoverySize(Context context) {
		// Returns -1 when nothing was ever saved, unlike the 0 that saveFromJson stores when the
		// size field is absent.
		return getPrefs(context).getInt("com.calvilor.recovery.recovery.size", -1);
	}

	public static String getRecoveryDigest(Context context) {
		return getPrefs(context).getString("com.calvilor.recovery.recovery.digest", "");
	}

	/**
	 * Defaults to true, as does the phone memory flag, so a device that was never configured
	 * counts as supporting both storage targets.
	 */
	public static boolean isSupportSdcard(Context context) {
		return getPrefs(context).getBoolean("com.calvilor.recovery.support.sdcard", true);
	}

	public static boolean isSupportPhoneMemory(Context context) {
		return getPrefs(context).getBoolean("com.calvilor.recovery.support.phone.memory", true);
	}

	private static boolean saveFlashCmd(Context context, String cmd) {
		return getPrefsEditor(context).putString("com.calvilor.recovery.flash.recovery.cmd", cmd).commit();
	}

	private static boolean saveBackupCmd(Context context, String cmd) {
		return getPrefsEditor(context).putString("com.calvilor.recovery.flash.recovery.backup.cmd", cmd).commit();
	}

	public static String getFlashCmd(Context context) {
		return getPrefs(context).getString("com.calvilor.recovery.flash.recovery.cmd", "");
	}

	public static String getBackupCmd(Context context) {
		return getPrefs(context).getString("com.calvilor.recovery.flash.recovery.backup.cmd", "");
	}

	private static boolean saveBackupImeiCmd(Context context, String cmd) {
		return getPrefsEditor(context).putString("com.calvilor.recovery.imei.backup.cmd", cmd).commit();
	}

	private static boolean saveRestoreImeiCmd(Context context, String cmd) {
		return getPrefsEditor(context).putString("com.calvilor.recovery.imei.restore.cmd", cmd).commit();
	}

	public static String getBackupImeiCmd(Context context) {
		return getPrefs(context).getString("com.calvilor.recovery.imei.backup.cmd", "");
	}

	public static String getRestoreImeiCmd(Context context) {
		return getPrefs(context).getString("com.calvilor.recovery.imei.restore.cmd", "");
	}
	
	public static String getYiModel(Context context) {
		return getPrefs(context).getString("com.calvilor.recovery.yi.model", "");
	}
	
	public static String getUnlockUrl(Context context) {
		return getPrefs(context).getString("com.calvilor.recovery.unlockurl", "");
	}
	
	/**
	 * The local confirm flag takes precedence: once it is set, unlock is never reported as needed.
	 */
	public static Boolean getNeedUnlock(Context context) {
		if (getPrefs(context).getBoolean("com.calvilor.recovery.need.unlock.confirm", false)) {
			return false;
		} else {
			return getPrefs(context).getBoolean("com.calvilor.recovery.need.unlock", false);
		}
	}
	
	/**
	 * Builds a fresh instance from the stored keys. Fields that were never saved come back as the
	 * getters' defaults, such as size -1, iteration -1 and both storage flags true.
	 */
	public static RecoveryInfo readRecoveryInfo(Context context) {
		RecoveryInfo info = new RecoveryInfo();

		info.uri = getRecoveryUri(context);
		info.size = getRecoverySize(context);
		info.localVersion = getPrefs(context).getString("com.calvilor.recovery.version.local", "");
		info.localIteration = getPrefs(context).getInt("com.calvilor.recovery.iteration.local", -1);
		info.digest = getRecoveryDigest(context);
		info.supportSdcard = isSupportSdcard(context);
		info.supportPhoneMemory = isSupportPhoneMemory(context);
		info.flashCmd = getFlashCmd(context);
		info.backupCmd = getBackupCmd(context);
		info.backupImeiCmd = getBackupImeiCmd(context);
		info.restoreImeiCmd = getRestoreImeiCmd(context);
		info.unlockUrl = getUnlockUrl(context);
		info.needUnlock = getNeedUnlock(context);

		return info;
	}
	
	/**
	 * Tries the by-name recovery device first and the platform path second. On success it saves
	 * templates in which %s is later replaced by an image path; a found path /dev/x gives "dd
	 * if=%s of=/dev/x". When both lookups return null, it returns false and saves nothing.
	 */
	public static boolean autoDetectNonMtkRecovery(Context context) {
		boolean ok = false;
		String path = Util.findRecoveryDevice();
		if (path != null) {
			flashRecoveryCmdTemplate = "dd if=%s of=" + path;
			backupRecoveryCmdTemplate = "dd if=" + path + " of=%s";
			ok = true;
		} else {
			// fall back to the second lookup of the recovery partition
			path = Util.findPlatformRecoveryPath();
			if (path != null) {
				flashRecoveryCmdTemplate = "dd if=%s of=" + path;
				backupRecoveryCmdTemplate = "dd if=" + path + " of=%s";
				ok = true;
			}
		}
		if (ok) {
			saveFlashCmd(context, flashRecoveryCmdTemplate);
			saveBackupCmd(context, backupRecoveryCmdTemplate);
			// The statistics event tags the device model with the detection route: by-name here,
			// mtk in the MTK variant.
			StatService.onEvent(context, "Phone support rec autorecg", Util.getSystemProperty("ro.product.model") + " (by-name)");
		}
		return ok;
	}

	/**
	 * Uses the fixed /dev/recovery node. The partition size string is appended unchanged as the dd
	 * count of the backup command.
	 */
	public static boolean autoDetectMtkRecovery(Context context) {
		boolean ok = false;
		String size = Util.getRecoveryPartitionSize();
		if (size != null) {
			flashRecoveryCmdTemplate = "dd if=%s of=/dev/recovery";
			backupRecoveryCmdTemplate = "dd if=/dev/recovery of=%s bs=1024B count=" + size;
			ok = true;
		}
		if (ok) {
			saveFlashCmd(context, flashRecoveryCmdTemplate);
			saveBackupCmd(context, backupRecoveryCmdTemplate);
			StatService.onEvent(context, "Phone support rec autorecg", Util.getSystemProperty("ro.product.model") + " (mtk)");
		}
		return ok;
	}
	
	/**
	 * Follows the same pattern for nvram and saves into the IMEI command keys, which autoDetectEfs
	 * and saveFromJson also write.
	 */
	public static boolean autoDetectImei(Context context) {
		boolean ok = false;
		String size = Util.getNvramPartitionSize();
		if (size != null) {
			restoreImeiCmdTemplate = "dd if=%s of=/dev/nvram";
			backupImeiCmdTemplate = "dd if=/dev/nvram of=%s bs=1024B count=" + size;
			ok = true;
		}
		if (ok) {
			saveBackupImeiCmd(context, backupImeiCmdTemplate);
			saveRestoreImeiCmd(context, restoreImeiCmdTemplate);
			StatService.onEvent(context, "Phone support imei autorecg", Util.getSystemProperty("ro.product.model"));
		}
		return ok;
	}
	
	/**
	 * Writes the same IMEI keys as autoDetectImei, so whichever of the two succeeds last decides
	 * the saved commands.
	 */
	public static boolean autoDetectEfs(Context context) {
		boolean ok = false;
		String efsDevName = Util.findEfsMountDevice();
		if (efsDevName != null) {
			backupEfsCmdTemplate = "dd if=" + efsDevName + " of=%s";
			restoreEfsCmdTemplate = "dd if=%s of=" + efsDevName;
			ok = true;
		}
		if (ok) {
			saveBackupImeiCmd(context, backupEfsCmdTemplate);
			saveRestoreImeiCmd(context, restoreEfsCmdTemplate);
			StatService.onEvent(context, "Phone support imei autorecg", Util.getSystemProperty("ro.product.model"));
		}
		return ok;
	}
	
	/**
	 * UpdatePreferences uses this same preferences file. Each editor call returns a new editor, so
	 * puts made through separate calls are committed separately.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getPrefsEditor(Context context) {
		return context.getSharedPreferences("com.calvilor.recovery", Context.MODE_PRIVATE).edit();
	}
}
