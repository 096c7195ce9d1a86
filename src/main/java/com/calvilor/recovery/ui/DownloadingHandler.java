package com.calvilor.recovery.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvilor.recovery.utils.AppPreferences;

/**
 * Runs the download screen's message codes: 1 shows the reboot dialog with the flash-app offer, 2
 * offers to install the downloaded flash app, 3 the downloaded root app.
 */
final class DownloadingHandler extends Handler {

	DownloadingHandler(final DownloadingRecoveryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		Log.d(DownloadingRecoveryActivity.TAG, "handleMessage get msg: "
				+ msg.what);
		switch (msg.what) {
		case 1:
			DownloadingRecoveryActivity.clearProgressDialog();
			// The flag is true only around show(). Because show() returns at once, it is false
			// again before the user acts on the dialog.
			AppPreferences.setAppInfoShown(activity.context, true);
			DownloadingRecoveryActivity.createRebootRecoveryDialog(activity).show();
			AppPreferences.setAppInfoShown(activity.context, false);
			break;
		case 2:
			DownloadingRecoveryActivity.showInstallFlashAppDialog(activity);
			break;
		case 3:
			DownloadingRecoveryActivity.showInstallRootAppDialog(activity);
			break;
		// Unknown codes are ignored.
		default:
			break;
		}
	}

	final DownloadingRecoveryActivity activity;
}
