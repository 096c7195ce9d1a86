package com.calvilor.recovery.ui;

import android.os.Handler;
import android.os.Message;

import com.calvilor.recovery.widget.AppInfoDialog;

/**
 * Turns message codes into dialogs on the tools screen.
 */
final class RecoveryToolsHandler extends Handler {
    final RecoveryToolsActivity activity;

    RecoveryToolsHandler(RecoveryToolsActivity recoverytoolsactivity) {
        activity = recoverytoolsactivity;
    }

    @Override
    public final void handleMessage(Message message) {
        (new StringBuilder()).append(RecoveryToolsActivity.logTag).append(": handleMessage get msg: ").append(message.what).toString();
        switch (message.what) {
            // Code 1 shows the reboot confirm dialog and code 3 shows the root-failed dialog. Each creates
            // a new dialog on every message.
            case 1:
                AppInfoDialog appinfodialog = RecoveryToolsActivity.createRebootRecoveryDialog(activity);
                appinfodialog.show();
                break;

            // Code 2 is accepted and does nothing.
            case 2:
                break;

            case 3:
                AppInfoDialog appinfodialog1 = activity.createRootFailedDialog();
                appinfodialog1.show();
                break;

            // Unknown codes change nothing.
            default:
                (new StringBuilder()).append(RecoveryToolsActivity.logTag).append(": Unknown msg: ").append(message.what).toString();
                break;
        }
    }
}
