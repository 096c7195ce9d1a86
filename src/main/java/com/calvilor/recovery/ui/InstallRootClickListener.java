/*
 * Opens the system package installer for the root APK in the current workspace and closes the
 * dialog. An analytics event is recorded first.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.AppInfoDialog;

import java.io.File;

final class InstallRootClickListener implements View.OnClickListener {
	final DownloadingRecoveryActivity activity;
	private final AppInfoDialog dialog;
	
	InstallRootClickListener(DownloadingRecoveryActivity activity, AppInfoDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// 调起安装Root应用的界面
		StatService.onEvent(activity.context,
				"Root app install confirm",
				"");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String file = AppPreferences.getCurrentWorkspace(activity.context)
				+ "DingDongRoot.apk";
		intent.setDataAndType(Uri.fromFile(new File(file)),
				"application/vnd.android.package-archive");
		// Request code 200 sends the installer's result back to this activity's result callback.
		activity.startActivityForResult(intent, 200);
		dialog.dismiss();
	}
}
