/*
 * Handles the confirm button of the flash-app download offer. It dismisses the dialog, logs a
 * confirm event, and then starts the download through the activity's static downloadFlashApp.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.widget.AppInfoDialog;

final class ConfirmDownloadListener implements View.OnClickListener {

	ConfirmDownloadListener(final DownloadingRecoveryActivity activity,
			final AppInfoDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		StatService.onEvent(activity.context, "Flash app download confirm", "BaiduFlash.apk");
		// The download starts only after the dialog is closed and the event is logged.
		DownloadingRecoveryActivity.downloadFlashApp(activity);
	}

	final DownloadingRecoveryActivity activity;
	private final AppInfoDialog dialog;
}
