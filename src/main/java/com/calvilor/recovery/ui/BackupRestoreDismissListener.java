/*
 * Dismisses the AppInfoDialog it was built with on any click it receives; the backup/restore
 * activity is stored alongside but never touched by onClick.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class BackupRestoreDismissListener implements View.OnClickListener {
	private final AppInfoDialog dialog;
	final BackupRestoreImeiEfsActivity activity;
	
	BackupRestoreDismissListener(BackupRestoreImeiEfsActivity a, AppInfoDialog dialog) {
		this.activity = a;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.dismiss();
	}

}
