/*
 * Prepares the splash screen on a worker thread: it loads an optional background, tells
 * WelcomeHandler which look to show, makes sure the workspace directory exists, waits
 * splashDelayMillis and then starts MainMenuActivity.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;

import com.calvilor.recovery.utils.AppPreferences;

import java.io.File;

final class WelcomeLoadThread extends Thread {
	final WelcomeActivity activity;
	
	WelcomeLoadThread(WelcomeActivity a) {
		this.activity = a;
	}

	@Override
	public final void run() {
        try {
            // Assigned before any message is sent, because the handler reads this static field
            // when it handles message 2.
            WelcomeActivity.backgroundDrawable = this.activity.startupHelper.getWelcomeBackground();
            if (WelcomeActivity.backgroundDrawable == null) {
                this.activity.handler.sendEmptyMessage(1);
            } else {
                this.activity.handler.sendEmptyMessage(2);
            }
            File cwdir = new File(AppPreferences.getCurrentWorkspace(this.activity));
            if (!cwdir.exists()) {
                cwdir.mkdirs();
            }
            Thread.sleep(this.activity.splashDelayMillis);
        } catch (Exception e) {
            // the main menu opens all the same
        }
        Intent intent = new Intent(this.activity, MainMenuActivity.class);
        this.activity.startActivity(intent);
	}
	
}
