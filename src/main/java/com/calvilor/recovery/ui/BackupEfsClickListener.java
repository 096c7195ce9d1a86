/*
 * Handles the Samsung EFS backup button on the backup/restore screen by running three checks in
 * order: external storage ready, workspace directory present, and device flagged for EFS support.
 * The first check that fails shows a 2000 ms bottom toast. When all pass, it logs an analytics
 * event tagged with the device model and opens InputFileNameActivity for a result.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.CustomToast;

import java.io.File;

final class BackupEfsClickListener implements View.OnClickListener {
	final BackupRestoreImeiEfsActivity activity;
	
	BackupEfsClickListener(BackupRestoreImeiEfsActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		File cwdir = new File(AppPreferences.getCurrentWorkspace(this.activity));

		if (!Util.isExternalStorageReady()) {
			// Each failure toast replaces whatever the activity's shared progressToast field held
			// before.
			this.activity.progressToast = CustomToast.makeText(this.activity.appContext, this.activity.appContext.getString(R.string.toast_sdcard_err_used_as_udisk), 2000, Gravity.BOTTOM);
			this.activity.progressToast.show();
		} else if (!cwdir.exists()) {
			this.activity.progressToast = CustomToast.makeText(this.activity.appContext, this.activity.appContext.getString(R.string.toast_sdcard_err_cannot_find), 2000, Gravity.BOTTOM);
			this.activity.progressToast.show();
		} else if (!AppPreferences.isSupportSamsungEfs(this.activity.appContext)) {
			this.activity.progressToast = CustomToast.makeText(this.activity.appContext, this.activity.appContext.getString(R.string.toast_not_samsung_device), 2000, Gravity.BOTTOM);
			this.activity.progressToast.show();
		} else {
			StatService.onEvent(this.activity.appContext, "Backup samsung efs clicked", Util.getSystemProperty("ro.product.model"));
			Intent eFileIntent = new Intent(this.activity, InputFileNameActivity.class);
			// Request code 107 lets the activity's result handling tell this file-name result
			// apart from 105, 106 and 108.
			this.activity.startActivityForResult(eFileIntent, 107);
		}
	}

}
