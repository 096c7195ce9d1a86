/*
 * Handles the MTK IMEI backup button on the backup/restore screen with the same ordered checks as
 * the EFS backup: storage ready, workspace present, device capable. Each failure shows a 2000 ms
 * bottom toast through the activity's progressToast field. On success it logs an analytics event
 * with the device model and asks InputFileNameActivity for a file name.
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

final class BackupImeiClickListener implements View.OnClickListener {
	final BackupRestoreImeiEfsActivity activity;
	
	BackupImeiClickListener(BackupRestoreImeiEfsActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		File cwdir = new File(AppPreferences.getCurrentWorkspace(this.activity));

		if (!Util.isExternalStorageReady()) {
			this.activity.progressToast = CustomToast.makeText(this.activity.appContext, this.activity.appContext.getString(R.string.toast_sdcard_err_used_as_udisk), 2000, Gravity.BOTTOM);
			this.activity.progressToast.show();
		} else if (!cwdir.exists()) {
			this.activity.progressToast = CustomToast.makeText(this.activity.appContext, this.activity.appContext.getString(R.string.toast_sdcard_err_cannot_find), 2000, Gravity.BOTTOM);
			this.activity.progressToast.show();
		} else if (!AppPreferences.isSupportMtkImei(this.activity.appContext) || !Util.hasDumcharPartition()) {
			this.activity.progressToast = CustomToast.makeText(this.activity.appContext, this.activity.appContext.getString(R.string.toast_not_mtk_device), 2000, Gravity.BOTTOM);
			this.activity.progressToast.show();
		} else {
			StatService.onEvent(this.activity.appContext, "Backup mtk imei clicked", Util.getSystemProperty("ro.product.model"));
			Intent iimFileIntent = new Intent(this.activity, InputFileNameActivity.class);
			// Request code 105 marks the returned name as belonging to an IMEI backup.
			this.activity.startActivityForResult(iimFileIntent, 105);
		}
	}

}
