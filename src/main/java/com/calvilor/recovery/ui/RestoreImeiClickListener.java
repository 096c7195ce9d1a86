/*
 * Handles the MTK IMEI restore button on the backup/restore screen, mirroring the EFS restore
 * flow. Storage readiness, an existing workspace and MTK support are checked in order, and a
 * failure shows a 2000 ms bottom toast via progressToast. On success an analytics event with the
 * device model is logged and SelectingLocalFilesActivity opens to pick a backup.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.CustomToast;

import java.io.File;

final class RestoreImeiClickListener implements View.OnClickListener {
	final BackupRestoreImeiEfsActivity activity;
	
	RestoreImeiClickListener(BackupRestoreImeiEfsActivity a) {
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
			StatService.onEvent(this.activity.appContext, "Restore mtk imei clicked", Util.getSystemProperty("ro.product.model"));

			Intent selectingFilesActivityIntent = new Intent(this.activity, SelectingLocalFilesActivity.class);
			Bundle bdl = new Bundle();
			// Type 402 makes FileTypeFilter keep only .imei files.
			bdl.putInt("com.calvilor.recovery.select.local.type", 402);
			selectingFilesActivityIntent.putExtras(bdl);
			// Request code 106 marks the result as an IMEI restore.
			this.activity.startActivityForResult(selectingFilesActivityIntent, 106);
		}
	}

}
