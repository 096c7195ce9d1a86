/*
 * OK button for an AppInfoDialog on the download screen: a click dismisses the dialog and takes no
 * further action on the activity.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class DownloadDialogOkListener implements View.OnClickListener {
	DownloadDialogOkListener(final DownloadingRecoveryActivity activity,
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
