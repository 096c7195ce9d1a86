/*
 * Provides one shared manager that loads welcome and banner ad settings from two preference files
 * and supplies the welcome background drawable. getWelcomeBackground returns null unless the ad is
 * in use. When the ad is marked downloaded, it reads a cached PNG from app storage. Otherwise it
 * downloads the url on the calling thread, caches the image and records the result through
 * savePrefs. A missing cache file or a failed download clears the downloaded flag, so the next
 * call tries again.
 */
package com.calvilor.recovery.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calvilor.recovery.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class WelcomeAdManager {
    private static WelcomeAdManager instance = null;
    
    private static Object lock = new Object();
    
    private static int maxBanners = 10;
    
    private String dimension = null;
    
    private final String welcomePrefsName = "welcome_ads";
    
    private final String bannerPrefsName = "banner_ads";

    private WelcomeAdConfig welcomeAd;

    private BannerAdsConfig bannerAds;
    
    private Context appContext;
    
    private WelcomeAdManager(Context context) {
        appContext = context;
        loadPrefs();
        dimension = appContext.getResources().getString(R.string.dimension);
    }

    /**
     * The first caller's context is kept for the life of the process, and later contexts are
     * ignored. The lock ensures only one instance is constructed when two threads race past the
     * first check.
     */
    public static WelcomeAdManager getInstance(Context context) {
        if (instance != null) 
            return instance;
        synchronized (lock) {
            if (instance != null)
                return instance;
            else {
                instance = new WelcomeAdManager(context);
                return instance;
            }
        }
    }
    
    /**
     * Banners live under indexed keys, from url_0 to url_{number-1}, with size_ and isDownload_
     * keys alongside. Missing keys give empty strings and false.
     */
    private void loadPrefs() {
        // load welcome page
        SharedPreferences preferences = appContext.getSharedPreferences(welcomePrefsName, Context.MODE_PRIVATE);
        welcomeAd = new WelcomeAdConfig(this, false, false);
        welcomeAd.url = preferences.getString("url", "");
        welcomeAd.size = preferences.getString("size", "");
        welcomeAd.downloaded = preferences.getBoolean("isDownload", false);
        welcomeAd.inUse = preferences.getBoolean("isUse", false);
        
        // load banner ads
        preferences = appContext.getSharedPreferences(bannerPrefsName, Context.MODE_PRIVATE);
        bannerAds = new BannerAdsConfig(this);
        bannerAds.count = preferences.getInt("number", 0);
        bannerAds.enabled = preferences.getBoolean("isUse", false);
        for (int i = 0; i < bannerAds.count; i++) {
            String bannerUrl = preferences.getString("url_" + String.valueOf(i), "");
            String bannerSize = preferences.getString("size_" + String.valueOf(i), "");
            boolean bannerDownloaded = preferences.getBoolean("isDownload_" + String.valueOf(i), false);
            BannerAd banner = new BannerAd(bannerAds.owner, bannerUrl, bannerSize, bannerDownloaded);
            bannerAds.banners.add(banner);
        }
    }

    /**
     * Only the welcome settings are written back; banner settings are read but never saved here.
     * All four puts share one editor, so each commit writes the changes made so far.
     */
    private void savePrefs() {
        SharedPreferences preferences = appContext.getSharedPreferences(welcomePrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("url", welcomeAd.url).commit();
        edit.putString("size", welcomeAd.size).commit();
        edit.putBoolean("isDownload", welcomeAd.downloaded).commit();
        edit.putBoolean("isUse", welcomeAd.inUse).commit();
    }

    //  load cached local background
    private Drawable loadCachedBackground() {
        // When the file is missing, returns null and marks the cache stale, so the next call
        // downloads again. An IOException from close still returns the decoded drawable.
        Drawable drawable = null;
        try {
            FileInputStream fis = appContext.openFileInput("welcome_bg.png");
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            drawable = new BitmapDrawable(appContext.getResources(), bitmap);
            fis.close();
        } catch (FileNotFoundException e) {
            welcomeAd.downloaded = false; 
            savePrefs(); // cached file is missing
        } catch (IOException e) {
            // the background was already decoded
        }  
        return drawable;
    }
    
    /**
     * Opens a connection only to read header field 0, then fetches the body through a second
     * stream. Any IOException, including a malformed url such as the empty default, is rethrown as
     * a plain Exception that keeps only the message.
     */
    private static Bitmap downloadBitmap(String url) throws Exception {
        try {
            URL _url = new URL(url);
            URLConnection connection = _url.openConnection();
            String responseCode = connection.getHeaderField(0);

            InputStream in = _url.openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        }
    }

    public final Drawable getWelcomeBackground() {
        if (welcomeAd.inUse) {
            if (welcomeAd.downloaded) {
                // cached local background
                return loadCachedBackground();
            } 
            else {
                // download and cache local background
                Drawable drawable = null; 
                Bitmap bitmap = null;
                try {
                    // download background bitmap
                    if (welcomeAd.url != null)
                        bitmap = downloadBitmap(welcomeAd.url);
                        
                    // A null bitmap, from a null url or an undecodable body, skips caching and
                    // leaves the flag unchanged, so the call returns null.
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(appContext.getResources(), bitmap);
                        // The drawable is built before the file write. If caching fails, the
                        // caller still gets the image, while downloaded is saved as false.
                        try {
                            FileOutputStream fos = appContext.openFileOutput("welcome_bg.png", Context.MODE_PRIVATE);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            throw new Exception(e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw new Exception(e.getMessage());
                        }
                        
                        welcomeAd.downloaded = true;
                        savePrefs();
                    }
                } catch (Exception e) {
                    welcomeAd.downloaded = false;
                    savePrefs();
                    e.printStackTrace();
                }
                return drawable;
            }
        }
        return null;
    }
}
