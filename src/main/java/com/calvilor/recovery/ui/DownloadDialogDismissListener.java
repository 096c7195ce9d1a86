/*
 * Dismiss handler for an AppInfoDialog on the download screen: a click closes that one dialog and
 * changes no flag or status in the activity.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class DownloadDialogDismissListener implements View.OnClickListener {
	DownloadDialogDismissListener(final DownloadingRecoveryActivity activity,
			final AppInfoDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}

	final DownloadingRecoveryActivity activity;
	private final AppInfoDialog dialog;
}
