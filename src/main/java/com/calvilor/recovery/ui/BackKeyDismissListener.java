/*
 * Dialog key listener that dismisses the dialog on the back key and consumes that event, while
 * every other key returns false and gets default handling.
 */
package com.calvilor.recovery.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// The dialog is dismissed on the first back event that arrives, whether it is a key press
		// or a key release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			return true;
		}
		return false;
	}

	BackKeyDismissListener(final DownloadingRecoveryActivity activity) {
		this.activity = activity;
	}

	final DownloadingRecoveryActivity activity;
}
