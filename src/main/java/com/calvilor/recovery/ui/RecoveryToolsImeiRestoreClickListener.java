/*
 * IMEI backup-restore button handler on the recovery tools screen. It logs a StatService event
 * tagged with the device model and opens BackupRestoreImeiEfsActivity without waiting for a
 * result.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.utils.Util;

final class RecoveryToolsImeiRestoreClickListener implements View.OnClickListener {
    final RecoveryToolsActivity activity;

    RecoveryToolsImeiRestoreClickListener(RecoveryToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Unlike the backup and local recovery buttons, no storage or support checks run before
        // this screen opens.
        StatService.onEvent(activity.appContext, "Backup restore imei clicked", Util.readBuildProperty("ro.product.model"));
        Intent intent = new Intent(activity, com.calvilor.recovery.ui.BackupRestoreImeiEfsActivity.class);
        activity.startActivity(intent);
    }
}
