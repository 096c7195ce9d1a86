package com.calvilor.recovery.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvilor.recovery.utils.AppPreferences;

/**
 * Runs local flash messages: 2 means success, 3 an error, 1 shows the progress dialog.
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
			activity.handleFlashSuccess();
			break;
		case 3:
			activity.handleFlashError();
			break;
		case 1:
			// The app-info flag is true only while show() runs, and show() returns without waiting
			// for the user.
			FlashingLocalRecoveryActivity.resetDialogState();
			AppPreferences.setAppInfoShown(activity.context, true);
			activity.createProgressDialog().show();
			AppPreferences.setAppInfoShown(activity.context, false);
			break;
		}
	}
	final FlashingLocalRecoveryActivity activity;
}
