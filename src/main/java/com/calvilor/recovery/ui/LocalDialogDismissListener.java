/*
 * Dismiss handler for an AppInfoDialog on the local flash screen: a click closes that dialog and
 * changes no activity state.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class LocalDialogDismissListener implements View.OnClickListener {
	LocalDialogDismissListener(final FlashingLocalRecoveryActivity activity,
			final AppInfoDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}

	final FlashingLocalRecoveryActivity activity;
	private final AppInfoDialog dialog;
}
