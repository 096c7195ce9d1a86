/*
 * Retry button of the shared error dialog: repeats the confirm sequence, with the network check
 * only if the sdcard check passes, and downloadUpdate only if both pass.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.widget.DownloadErrorDialog;

final class RetryUpdateClickListener implements View.OnClickListener {
	final AppUpdatePage owner;
	private final DownloadErrorDialog dialog;

	RetryUpdateClickListener(final AppUpdatePage page, final DownloadErrorDialog dialog) {
		this.owner = page;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// 检查sdcard和互联网连接，均可用时开始下载
		if (AppUpdatePage.checkSdcard(owner) && AppUpdatePage.checkNetwork(owner)) {
			AppUpdatePage.downloadUpdate(owner);
		}
	}
}
