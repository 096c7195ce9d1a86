/*
 * Local recovery button handler on the recovery tools screen. It runs the same three checks as the
 * backup button (storage ready, workspace folder present, phone supported) and toasts the first
 * failure. If all three pass, it logs a StatService event and opens SelectingLocalFilesActivity
 * with select type 401.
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

final class RecoveryToolsLocalRecoveryClickListener implements View.OnClickListener {
    final RecoveryToolsActivity activity;

    RecoveryToolsLocalRecoveryClickListener(RecoveryToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        File file1 = new File(AppPreferences.getCurrentWorkspace(activity));
        if (!Util.isExternalStorageReady()) {
            activity.progressToast =
                    CustomToast.makeText(activity.appContext, activity.appContext.getString(R.string.toast_sdcard_err_used_as_udisk), 2000, Gravity.BOTTOM);
            // The toast is kept in progressToast so the close button can cancel it.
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
            StatService.onEvent(activity.appContext, "Choose local recovery", Util.readBuildProperty("ro.product.model"));
            Intent intent = new Intent(activity, SelectingLocalFilesActivity.class);
            Bundle bundle = new Bundle();
            // Type 401 makes SelectingFilesOkClickListener send the chosen file to
            // FlashingLocalRecoveryActivity, while types 402 and 403 show a restore confirm dialog
            // instead.
            bundle.putInt("com.calvilor.recovery.select.local.type", 401);
            intent.putExtras(bundle);
            // Started with plain startActivity, since for type 401 the selection screen opens the
            // flashing screen itself.
            activity.startActivity(intent);
        }
    }
}
