/*
 * Handles the No button of the delete confirmation: it only dismisses the dialog, and the
 * selection and files stay as they were.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class ConfirmNoClickListener implements View.OnClickListener {
	final ConfirmDeleteClickListener parent;
	private final AppInfoDialog dialog;
	
	ConfirmNoClickListener(ConfirmDeleteClickListener parent, AppInfoDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
