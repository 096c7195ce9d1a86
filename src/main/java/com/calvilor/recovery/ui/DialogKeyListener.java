/*
 * Key listener for dialogs on the local recovery flashing screen. It consumes BACK by dismissing
 * the dialog and passes every other key on unhandled.
 */
package com.calvilor.recovery.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Closes a dialog when BACK is pressed.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final FlashingLocalRecoveryActivity activity;

    DialogKeyListener(FlashingLocalRecoveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            // Returning true marks BACK as consumed, so the dialog's own back handling does not
            // also run.
            return true;
        } else {
            return false;
        }
    }
}
