/*
 * Install button of the flash-app offer on the download screen. It logs a confirm event, opens the
 * downloaded APK from the workspace with the system package installer, and then dismisses the
 * dialog.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.AppInfoDialog;

import java.io.File;

final class InstallFlashAppListener implements View.OnClickListener {

	InstallFlashAppListener(final DownloadingRecoveryActivity activity,
			final AppInfoDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		StatService.onEvent(activity.context, "Flash app install confirm", "");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file name is appended straight to the workspace string, so the workspace value must
		// already end with a path separator.
		intent.setDataAndType(Uri.fromFile(new File(AppPreferences.getCurrentWorkspace(activity.context) + "BaiduFlash.apk")), "application/vnd.android.package-archive");
		activity.
		startActivityForResult(intent, 200);
		dialog.dismiss();
	}

	final DownloadingRecoveryActivity activity;
	private final AppInfoDialog dialog;
}
