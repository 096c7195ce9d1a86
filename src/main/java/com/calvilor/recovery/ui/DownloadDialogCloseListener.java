/*
 * Close handler for an AppInfoDialog on the download screen: a click only dismisses the dialog it
 * was built with and leaves the activity's state alone.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class DownloadDialogCloseListener implements View.OnClickListener {

	DownloadDialogCloseListener(final DownloadingRecoveryActivity activity,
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
