/*
 * Handles the Yes button of the delete confirmation: it closes the dialog, then reaches the
 * activity through the parent listener and starts deleting.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class ConfirmYesClickListener implements View.OnClickListener {
	final ConfirmDeleteClickListener parent;
	private final AppInfoDialog dialog;
	
	ConfirmYesClickListener(ConfirmDeleteClickListener parent, AppInfoDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();

		parent.activity.startDeletion();
	}
}
