/*
 * Ignore button of the flash-app download offer. It closes the dialog and logs a download-ignore
 * event, and it starts no download and changes no activity state.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.widget.AppInfoDialog;

final class IgnoreDownloadListener implements View.OnClickListener {

	IgnoreDownloadListener(final DownloadingRecoveryActivity activity,
			final AppInfoDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// The last argument names the APK the event refers to.
		StatService.onEvent(activity.context, "Flash app download ignore", "BaiduFlash.apk");
	}

	final DownloadingRecoveryActivity activity;
	private final AppInfoDialog dialog;
}
