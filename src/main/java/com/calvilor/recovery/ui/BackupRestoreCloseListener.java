/*
 * Finishes the backup/restore screen on a click of its close view; the clicked view is not
 * inspected.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class BackupRestoreCloseListener implements View.OnClickListener {
	final BackupRestoreImeiEfsActivity activity;
	
	BackupRestoreCloseListener(BackupRestoreImeiEfsActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}

}
