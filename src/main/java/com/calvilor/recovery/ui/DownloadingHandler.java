package com.calvilor.recovery.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvilor.recovery.utils.AppPreferences;

/**
 * Runs the download screen's message codes: 1 shows the download dialog, 2 refreshes status, 3
 * handles the flash result.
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
			DownloadingRecoveryActivity.resetDialogState();
			// The flag is true only around show(). Because show() returns at once, it is false
			// again before the user acts on the dialog.
			AppPreferences.setAppInfoShown(activity.context, true);
			activity.createDownloadDialog().show();
			AppPreferences.setAppInfoShown(activity.context, false);
			break;
		case 2:
			activity.handleStatusUpdate();
			break;
		case 3:
			activity.handleFlashResult();
			break;
		// Unknown codes are ignored.
		default:
			break;
		}
	}

	final DownloadingRecoveryActivity activity;
}
