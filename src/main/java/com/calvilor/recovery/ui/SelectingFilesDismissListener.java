/*
 * Dismisses an AppInfoDialog shown over the file selection screen on any click; the
 * SelectingLocalFilesActivity reference is stored but not used.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class SelectingFilesDismissListener implements View.OnClickListener {
	private final AppInfoDialog dialog;
	final SelectingLocalFilesActivity activity;
	
	SelectingFilesDismissListener(SelectingLocalFilesActivity a, AppInfoDialog dialog) {
		this.activity = a;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.dismiss();
	}

}
