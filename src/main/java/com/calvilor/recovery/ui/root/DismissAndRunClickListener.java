/*
 * Click handler for a download progress dialog on AppNotRootScreen: dismisses the dialog, then
 * cancels the running download through Util using the screen's context.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.DownloadProgressDialog;

final class DismissAndRunClickListener implements View.OnClickListener {
	final AppNotRootScreen owner;
	private final DownloadProgressDialog dialog;

	DismissAndRunClickListener(AppNotRootScreen screen, DownloadProgressDialog dialog) {
		this.owner = screen;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// 关闭下载
		Util.cancelDownload(owner.context);
	}
}
