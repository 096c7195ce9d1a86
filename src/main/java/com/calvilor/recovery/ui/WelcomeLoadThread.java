package com.calvilor.recovery.ui;

import android.content.Intent;

import com.calvilor.recovery.utils.AppPreferences;

import java.io.File;

final class WelcomeLoadThread extends Thread {
	final WelcomeActivity activity;
	
	Long startTime = 0L;
	
	WelcomeLoadThread(WelcomeActivity a) {
		this.activity = a;
	}

	/**
	 * Loads the background off the UI thread, creates the workspace if missing, waits
	 * splashDelayMillis, then opens the main menu. Any exception, interruption included, skips the
	 * remaining steps, but the main menu still opens.
	 */
	@Override
	public final void run() {
        try {
            this.startTime = Long.valueOf(System.currentTimeMillis());
            WelcomeActivity.backgroundDrawable = this.activity.startupHelper.getWelcomeBackground();
            String tag = WelcomeActivity.TAG;
            String str = "use Time:" + (System.currentTimeMillis() - this.startTime.longValue()) + " (ms)";
            if (WelcomeActivity.backgroundDrawable == null) {
                tag = WelcomeActivity.TAG;
                this.activity.handler.sendEmptyMessage(1);
            } else {
                tag = WelcomeActivity.TAG;
                this.activity.handler.sendEmptyMessage(2);
            }
            File cwdir = new File(AppPreferences.getCurrentWorkspace(this.activity));
            if (!cwdir.exists()) {
                cwdir.mkdirs();
            }
            Thread.sleep(this.activity.splashDelayMillis);
        } catch (Exception e) {
            String tag = WelcomeActivity.TAG;
        }
        Intent intent = new Intent(this.activity, MainMenuActivity.class);
        this.activity.startActivity(intent);
	}
	
}
