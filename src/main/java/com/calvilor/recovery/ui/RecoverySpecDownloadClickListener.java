/*
 * Download confirm handler on the recovery details screen. It logs a StatService event tagged with
 * the device model, records activity status 1138 in AppPreferences, and starts
 * DownloadingRecoveryActivity for a result.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;

final class RecoverySpecDownloadClickListener implements View.OnClickListener {
    final RecoverySpecActivity activity;

    RecoverySpecDownloadClickListener(RecoverySpecActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        StatService.onEvent(activity.context, "DL rec confirmed", Util.readBuildProperty("ro.product.model"));
        AppPreferences.setActivityStatus(activity, 1138);
        Intent intent = new Intent(activity, com.calvilor.recovery.ui.DownloadingRecoveryActivity.class);
        // Request code 101 is what the details screen receives back when the download screen
        // returns.
        activity.startActivityForResult(intent, 101);
    }
}
