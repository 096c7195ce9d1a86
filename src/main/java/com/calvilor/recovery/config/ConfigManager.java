/*
 * Keeps two lists, recovery configs and app version entries, filled from JSON files in the app's
 * private files directory. The recovery list comes from the cached work file. When that fails it
 * is refreshed from the network, and when no usable file exists it is seeded from a gzipped raw
 * resource. The version list comes only from a fresh download. Retry counters stop repeated
 * attempts once a list keeps coming back empty.
 */
package com.calvilor.recovery.config;

import android.content.Context;

import com.calvilor.recovery.R;
import com.calvilor.recovery.image.Downloader;
import com.calvilor.recovery.utils.ContentChecker;
import com.calvilor.recovery.utils.GzipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager {
	private Context appContext;
	/**
	 * Monitor shared by downloadConfig's write and the reads in loadConfigs and parseAppVersions,
	 * so those reads don't overlap a rewrite.
	 */
	private Object lock = new Object();
	private ArrayList recoveryConfigs;
	private ArrayList appVersions;
    
    /**
     * Attempts left for getRecoveryConfigs while the list is empty; reset to 3 whenever a
     * non-empty config array is parsed.
     */
    private int configRetries = 3;
    /**
     * Attempts left for getAppVersions while the list is empty; reset to 2 when parseAppVersions
     * finds a non-empty array.
     */
    private int updateRetries = 2;

    private static ConfigManager instance;
    
    private ConfigManager(Context context) {
        appContext = context.getApplicationContext();
        recoveryConfigs = new ArrayList();
        appVersions = new ArrayList();
    }
    
    /**
     * Only the first call's context is used, and only its application context is kept, so later
     * arguments are ignored.
     */
    public static ConfigManager getInstance(Context context) {
    	if (instance == null) {
    		synchronized (ConfigManager.class) {
    			instance = new ConfigManager(context);
    		}
    	}
    	return instance;
    }

    /**
     * Every path through downloadConfig assigns this, so getAppVersions reads the result of the
     * download it has just started.
     */
    private boolean downloadSuccess = false;
    // type 0 downloads the recovery config, 1 the app version info
    private void downloadConfig(int type) {
        String content = null;
        String url = null;
        String filename = null;

        if (type == 0) {
            url = "https://config.example/recovery/recovery_config";
            filename = "recovery_config_work";
            downloadSuccess = false;
        } else if (type == 1) {
            url = "https://config.example/recovery/app_version";
            filename = "appversion";
        } else {
        	downloadSuccess = false;
        	return;
        }

        // Downloader.fetch yields null on any network error, and the cached file is then left as
        // it was.
        content = Downloader.fetch(url);
        if (content == null) {
        	downloadSuccess = false;
        	return;
        }

        File file = new File(this.getFilesDirPath(), filename);
        synchronized (lock) {
        	// Content that fails ContentChecker is discarded and the earlier file survives, so a
        	// bad response never replaces the cached copy.
        	if (ContentChecker.isValid(content)) {
                Downloader.writeText(content, file);
                downloadSuccess = true;
            } else {
                downloadSuccess = false;
            }
        }
    }

    private String getFilesDirPath() {
        return appContext.getFilesDir().getAbsolutePath();
    }

    /**
     * Returns true only when the cached work file parses and holds a non-empty
     * online_recovery_configs array. A missing or unparsable file returns false with the list
     * untouched, while an empty array clears the list and still returns false.
     */
    private boolean parseCachedConfig() {
    	JSONObject json = null;
        File file = new File(this.getFilesDirPath(), "recovery_config_work");
        json = Downloader.readJson(file);
        if (json == null) {
            return false;
        }


        recoveryConfigs.clear();
        RecoveryConfig config = null;
        JSONArray array = json.optJSONArray("online_recovery_configs");
        boolean ret = false;
        if (array != null && array.length() > 0) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    config = new RecoveryConfig();
                    config.id = object.optInt("id");
                    config.version = object.optString("version");
                    config.iteration = object.optInt("iteration");
                    config.brief = object.optString("brief");
                    config.updateInfo = object.optString("update_info");
                    
                    // Slots that aren't JSON objects stay null in pics: for example, an array
                    // holding one object with recovery_pic_url "a" and then the number 5 gives
                    // {"a", null}. An absent or empty array leaves recoveryPicUrls null.
                    JSONArray picArray = object.optJSONArray("recovery_pic");
                    if (picArray != null && picArray.length() > 0) {
                        int picCount = picArray.length();
                        String[] pics = new String[picCount];
                        for (int j = 0; j < picCount; ++j) {
                        	JSONObject picObject = picArray.optJSONObject(j);
                            if (picObject != null) {
                                pics[j] = picObject.optString("recovery_pic_url");
                            }
                        }
                        config.recoveryPicUrls = pics;
                    }
                }
                recoveryConfigs.add(config);
            }
            ret = true;
            configRetries = 3;
        }
        return ret;
    }
    
    /**
     * Parses the same way as parseCachedConfig. When the work file is missing, empty or
     * unparsable, it first rewrites that file by gunzipping the bundled recovery_config resource
     * and then reads it back. Any failure returns quietly and leaves recoveryConfigs as it was.
     */
    private void loadConfigs() {
    	JSONObject json = null;
        File file = new File(this.getFilesDirPath(), "recovery_config_work");
        
        synchronized (lock) {
            json = Downloader.readJson(file);
            if (json == null) {
            	// fall back to the config bundled as a raw resource
            	File recFile = new File(this.getFilesDirPath(), "recovery_config_work");
                InputStream is = appContext.getResources().openRawResource(R.raw.recovery_config);
                try {
					// MODE_PRIVATE truncates any existing file, so a corrupt cached copy is fully
					// replaced by the bundled one.
					FileOutputStream out = appContext.openFileOutput("recovery_config_work", Context.MODE_PRIVATE);
					GzipUtils.gunzip(is, out);
				} catch (FileNotFoundException e) {
					return;
				} catch (Exception e) {
					return;
				}
                json = Downloader.readJson(recFile);
            }
        }
        
        if (json == null) {
        	return;
        }

        recoveryConfigs.clear();
        RecoveryConfig config = null;
        JSONArray array = json.optJSONArray("online_recovery_configs");
        if (array != null && array.length() > 0) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    config = new RecoveryConfig();
                    config.id = object.optInt("id");
                    config.version = object.optString("version");
                    config.iteration = object.optInt("iteration");
                    config.brief = object.optString("brief");
                    config.updateInfo = object.optString("update_info");
                    
                    JSONArray picArray = object.optJSONArray("recovery_pic");
                    if (picArray != null && picArray.length() > 0) {
                        int picCount = picArray.length();
                        String[] pics = new String[picCount];
                        for (int j = 0; j < picCount; ++j) {
                        	JSONObject picObject = picArray.optJSONObject(j);
                            if (picObject != null) {
                                pics[j] = picObject.optString("recovery_pic_url");
                            }
                        }
                        config.recoveryPicUrls = pics;
                    }
                }
                recoveryConfigs.add(config);
            }
            configRetries = 3;
        }
    }

    /**
     * Rebuilds appVersions from the downloaded appversion file, which is read under the lock; a
     * missing or unparsable file leaves the list unchanged.
     */
    private void parseAppVersions() {
    	JSONObject json = null;
        File file = new File(this.getFilesDirPath(), "appversion");
        synchronized (lock) {
            json = Downloader.readJson(file);
        }
        if (json == null) {
            return;
        }

        appVersions.clear();
        UpdateInfo config = null;
        JSONArray array = json.optJSONArray("app_update_info");
        if (array != null && array.length() > 0) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    config = new UpdateInfo();
                    config.id = object.optInt("id");
                    config.name = object.optString("name");
                    config.code = object.optInt("code");
                    config.updateInfo = object.optString("update_info");
                    config.downloadUrl = object.optString("download_url");
                }
                appVersions.add(config);
            }
            updateRetries = 2;
        }
    }

    /**
     * While the list is empty, each call spends one retry first. Starting from 3, the first two
     * empty calls try to load, and the third returns the empty list without trying, unless a
     * successful parse has reset the count. A non-empty list returns at once.
     */
    public final ArrayList getRecoveryConfigs() {
        if (recoveryConfigs == null || recoveryConfigs.size() <= 0) {
            --configRetries;
            if (configRetries <= 0) {
                return recoveryConfigs;
            }
            File file = new File(this.getFilesDirPath(), "recovery_config_work");
            JSONObject json = Downloader.readJson(file);
            // Because of the short-circuit, parseCachedConfig runs only on a file that already
            // parses. Any failure downloads a fresh copy and reloads, with loadConfigs falling
            // back to the bundled resource.
            if (json == null || !parseCachedConfig()) {
                downloadConfig(0);
                loadConfigs();
            }
        }
        return recoveryConfigs;
    }

	/**
	 * A non-empty list returns at once. Otherwise, starting from 2, the first empty call downloads
	 * and parses, and the second returns without trying. A failed download sets the field to null,
	 * and that null is what the caller receives.
	 */
	public final ArrayList getAppVersions() {
        if (appVersions != null && appVersions.size() > 0) {
            return appVersions;
        }
        --updateRetries;
        if (updateRetries <= 0) {
            return appVersions;
        }

        downloadConfig(1);
        if (downloadSuccess) {
            parseAppVersions();
        } else {
        	appVersions = null;
        }
        return appVersions;
    }
}
