/*
 * Quit button of the shared download error dialog: dismisses it and finishes every activity
 * through ApplicationManager, reporting no status and calling no page callback.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.ui.ApplicationManager;
import com.calvilor.recovery.widget.DownloadErrorDialog;

final class ExitAppClickListener implements View.OnClickListener {
	final AppUpdatePage owner;
	private final DownloadErrorDialog dialog;

	ExitAppClickListener(AppUpdatePage page, DownloadErrorDialog dialog) {
		this.owner = page;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// 结束应用
		ApplicationManager.getInstance().finishAll();
	}
}
