/*
 * Handles the confirm button of the download-cancel dialog. It dismisses the dialog, has the
 * activity send its cancel intent, and exits the activity.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.widget.AppInfoDialog;

final class CancelDownloadListener implements View.OnClickListener {
	CancelDownloadListener(final DownloadingRecoveryActivity activity,
			final AppInfoDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		activity.sendCancelDownloadIntent(false);
		activity.exitActivity();
		// The paused flag is cleared after exitActivity has run.
		activity.paused = false;
		// The cancel event is logged only when the activity's last stored status is 1140.
		if (activity.status == 1140) {
			StatService.onEvent(activity.context, "DL rec cancelled", "");
		}
	}

	final DownloadingRecoveryActivity activity;
	private final AppInfoDialog dialog;
}
