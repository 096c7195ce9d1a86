/*
 * Click handler on the recovery tools screen that leaves building the reboot prompt to
 * RecoveryToolsHandler rather than creating the dialog in the click.
 */
package com.calvilor.recovery.ui;

import android.os.Message;
import android.view.View;

/**
 * Posts message 1 so the handler shows the reboot confirm dialog.
 */
final class RecoveryToolsMessageClickListener implements View.OnClickListener {
    final RecoveryToolsActivity activity;

    RecoveryToolsMessageClickListener(RecoveryToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // obtainMessage returns a Message whose what is 1 and whose target is this handler.
        Message message = activity.handler.obtainMessage(1);
        activity.handler.sendMessage(message);
    }
}
