/*
 * Handles the back area of the download screen's title bar. It first refreshes the activity's
 * status from AppPreferences, so the choice uses the last saved value and not a stale field. The
 * screen may leave with result 101, do nothing, or ask the user to confirm a cancel.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.AppInfoDialog;

final class DownloadingBackAreaListener implements View.OnClickListener {
	DownloadingBackAreaListener(DownloadingRecoveryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.status = AppPreferences.getActivityStatus(activity.context);
		Log.d(DownloadingRecoveryActivity.TAG, "ab_back_area, status: "
				+ activity.status);
		// Status 1008, a blocked UI, or a finished flash lets the screen close at once, after
		// resetState.
		if (activity.status == 1008
				|| activity.uiBlocked || activity.flashSucceeded) {
			activity.resetState();
			Intent intent = new Intent();
			activity.setResult(101, intent);
			activity.finish();
		} else {
			switch (activity.status) {
			// Statuses 1124 and 1126 ignore the tap, so the user cannot leave from here in those
			// states.
			case 1124:
			case 1126:
				break;
			default:
				AppInfoDialog dialog;
				// Statuses 1138 and 1140 get the cancel-download dialog, and every other status
				// gets the cancel-flash dialog.
				if (activity.status == 1138
						|| activity.status == 1140) {
					dialog = activity.createCancelDownloadDialog();
				} else {
					dialog = activity.createCancelFlashDialog();
				}
				dialog.show();
			}
		}
	}

	final DownloadingRecoveryActivity activity;
}
