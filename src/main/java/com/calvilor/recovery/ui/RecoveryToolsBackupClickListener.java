/*
 * Backup button handler on the recovery tools screen. It checks, in order, that external storage
 * is ready, that the current workspace folder exists and that the phone is supported, and shows a
 * toast for the first check that fails. Only when all three pass does it log a StatService event
 * and open InputFileNameActivity for a result.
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

final class RecoveryToolsBackupClickListener implements View.OnClickListener {
    final RecoveryToolsActivity activity;

    RecoveryToolsBackupClickListener(RecoveryToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        File file1 = new File(AppPreferences.getCurrentWorkspace(activity));
        // Checks run in this order, so an unready card reports that error even when the folder is
        // also missing.
        if (!Util.isExternalStorageReady()) {
            // Each toast is stored in progressToast, which the close button handler cancels when
            // the screen closes.
            activity.progressToast =
                    CustomToast.makeText(activity.appContext, activity.appContext.getString(R.string.toast_sdcard_err_used_as_udisk), 2000, Gravity.BOTTOM);
            activity.progressToast.show();
        } else if (!file1.exists()) {
            activity.progressToast =
                    CustomToast.makeText(activity.appContext, activity.appContext.getString(R.string.toast_sdcard_err_cannot_find), 2000, Gravity.BOTTOM);
            activity.progressToast.show();
        } else if (!AppPreferences.isSupportPhone(activity.appContext)) {
            activity.progressToast =
                    CustomToast.makeText(activity.appContext, activity.appContext.getString(R.string.toast_not_support_device), 2000, Gravity.BOTTOM);
            activity.progressToast.show();
        } else {
            StatService.onEvent(activity.appContext, "Backup recovery clicked", Util.readBuildProperty("ro.product.model"));
            Intent intent = new Intent(activity, com.calvilor.recovery.ui.InputFileNameActivity.class);
            // Request code 104 marks the result that carries the backup file name back from the
            // input screen.
            activity.startActivityForResult(intent, 104);
        }
    }
}
