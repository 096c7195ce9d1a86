/*
 * Closes an AppInfoDialog shown over the backup/restore screen when a view inside it is clicked;
 * only the dialog is used, and the activity is just held.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class BackupRestoreDialogDismissListener implements View.OnClickListener {
	private final AppInfoDialog dialog;
	final BackupRestoreImeiEfsActivity activity;
	
	BackupRestoreDialogDismissListener(BackupRestoreImeiEfsActivity a, AppInfoDialog dialog) {
		this.activity = a;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.dismiss();
	}

}
