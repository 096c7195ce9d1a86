/*
 * Closes the download progress dialog and cancels the running download.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.DownloadProgressDialog;

final class DismissDialogClickListener implements View.OnClickListener {
	final DownloadingRecoveryActivity activity;
	private final DownloadProgressDialog dialog;
	
	DismissDialogClickListener(DownloadingRecoveryActivity activity, DownloadProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// 点击后，关闭窗口，并取消下载
		dialog.dismiss();
		// The download is cancelled as well, so closing the dialog stops the download and does not
		// just hide it.
		Util.cancelDownload(activity.context);
	}
}
