package com.calvilor.recovery.ui;

import android.os.Handler;
import android.os.Message;

import com.calvilor.recovery.widget.AppInfoDialog;

/**
 * Turns message codes into dialogs on the tools screen.
 */
final class RecoveryToolsHandler extends Handler {
    final RecoveryToolsActivity activity;

    RecoveryToolsHandler(RecoveryToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // Code 1 shows the reboot confirm dialog and code 3 shows the root-failed dialog. Each creates
            // a new dialog on every message.
            case 1:
                AppInfoDialog dialog = RecoveryToolsActivity.createRebootRecoveryDialog(activity);
                dialog.show();
                break;

            // Code 2 is accepted and does nothing.
            case 2:
                break;

            case 3:
                AppInfoDialog rootFailedDialog = activity.createRootFailedDialog();
                rootFailedDialog.show();
                break;

            // Unknown codes change nothing.
            default:
                break;
        }
    }
}
