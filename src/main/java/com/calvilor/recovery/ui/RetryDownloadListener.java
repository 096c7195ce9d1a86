/*
 * Retry button of a dialog on the download screen. It dismisses the dialog, may cancel a running
 * digest check, and then exits the activity with the paused flag cleared.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.AppInfoDialog;

final class RetryDownloadListener implements View.OnClickListener {
	RetryDownloadListener(final DownloadingRecoveryActivity activity,
			final AppInfoDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// The status comes from AppPreferences, not from the activity's status field, so it
		// reflects the last saved value.
		int status = AppPreferences.getActivityStatus(activity.context);

		switch (status) {
		// Only status 1126 needs the cancel-digest-verify intent; every other status goes straight
		// to exiting.
		case 1126:
			activity.sendCancelDigestVerifyIntent();
			break;
		}

		activity.paused = false;
		activity.exitActivity();
	}

	final DownloadingRecoveryActivity activity;
	private final AppInfoDialog dialog;

}
