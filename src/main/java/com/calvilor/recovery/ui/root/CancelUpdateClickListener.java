/*
 * Cancel button of the install prompt: dismisses it, records the page status through
 * reportUpdateResult and finishes the page without installing.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class CancelUpdateClickListener implements View.OnClickListener {
	final AppUpdatePage owner;
	private final AppInfoDialog dialog;

	CancelUpdateClickListener(AppUpdatePage page, AppInfoDialog dialog) {
		this.owner = page;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		owner.reportUpdateResult();
		owner.callback.onFinish();
	}
}
