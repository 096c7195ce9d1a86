/*
 * Click handler that only dismisses its AppNotRootScreen dialog; onClick has no other effect.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class DismissClickListener implements View.OnClickListener {
	final AppNotRootScreen owner;
	private final AppInfoDialog dialog;

	DismissClickListener(AppNotRootScreen screen, AppInfoDialog dialog) {
		this.owner = screen;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
