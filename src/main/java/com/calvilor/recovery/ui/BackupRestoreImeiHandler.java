/*
 * Routes messages sent to the IMEI/EFS backup-restore activity's handler. Code 3 builds and shows
 * the activity's root-failed dialog, and code 2 and every other code are ignored.
 */
package com.calvilor.recovery.ui;

import android.os.Handler;
import android.os.Message;

import com.calvilor.recovery.widget.AppInfoDialog;

final class BackupRestoreImeiHandler extends Handler {
    final BackupRestoreImeiEfsActivity activity;

    BackupRestoreImeiHandler(BackupRestoreImeiEfsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 2:
                break;
            case 3:
                // A fresh dialog is created for every code-3 message.
                AppInfoDialog dialog = activity.createRootFailedDialog();
                dialog.show();
                break;
            default:
                break;
        }
    }
}
