/*
 * Quit button of the update progress dialog. It closes the dialog, cancels the in-flight download,
 * then finishes every activity tracked by ApplicationManager, with finishAll running last.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.ui.ApplicationManager;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.DownloadProgressDialog;

final class ExitAndClearClickListener implements View.OnClickListener {
	final AppUpdatePage owner;
	private final DownloadProgressDialog dialog;

	ExitAndClearClickListener(final AppUpdatePage page, final DownloadProgressDialog dialog) {
		this.owner = page;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// 结束下载
		Util.cancelDownload(owner.context);
		// 结束DingdongToolbox
		ApplicationManager.getInstance().finishAll();
	}

}
