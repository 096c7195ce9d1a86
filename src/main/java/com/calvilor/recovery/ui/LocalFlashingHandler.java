package com.calvilor.recovery.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvilor.recovery.utils.AppPreferences;

/**
 * Runs local flash messages: 1 shows the flash-success dialog with the flash-app offer, 2 offers to
 * install the downloaded flash app, 3 the downloaded root app.
 */
final class LocalFlashingHandler extends Handler {

	LocalFlashingHandler(final FlashingLocalRecoveryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		Log.d(FlashingLocalRecoveryActivity.TAG, "handleMessage get msg: "
				+ msg.what);
		switch (msg.what) {
		case 2:
			activity.showInstallFlashAppDialog();
			break;
		case 3:
			activity.showInstallRootAppDialog();
			break;
		case 1:
			// The app-info flag is true only while show() runs, and show() returns without waiting
			// for the user.
			FlashingLocalRecoveryActivity.clearProgressDialog();
			AppPreferences.setAppInfoShown(activity.context, true);
			activity.createRebootSuccessDialog().show();
			AppPreferences.setAppInfoShown(activity.context, false);
			break;
		}
	}
	final FlashingLocalRecoveryActivity activity;
}
