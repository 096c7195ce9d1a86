/*
 * Confirm button of the update-available dialog: closes it and starts downloadUpdate only when
 * checkSdcard and then checkNetwork pass. A failed check leaves the error dialog showing, with
 * Retry available.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class UpdateConfirmClickListener implements View.OnClickListener {
	final AppUpdatePage owner;
	private final AppInfoDialog dialog;

	UpdateConfirmClickListener(final AppUpdatePage page, final AppInfoDialog dialog) {
		this.owner = page;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(final View v) {
		dialog.dismiss();
		// 检查sdcard和互联网连接，均可用时开始下载
		if (AppUpdatePage.checkSdcard(owner) && AppUpdatePage.checkNetwork(owner)) {
			AppUpdatePage.downloadUpdate(owner);
		}
	}
}
