package com.calvilor.recovery.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Closes a dialog when BACK (key code 4) is pressed.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final FlashingLocalRecoveryActivity activity;

    private DialogKeyListener(FlashingLocalRecoveryActivity flashinglocalrecoveryactivity) {
        activity = flashinglocalrecoveryactivity;
    }

    /**
     * The byte argument is ignored. This constructor only delegates.
     */
    DialogKeyListener(FlashingLocalRecoveryActivity flashinglocalrecoveryactivity, byte byte0) {
        this(flashinglocalrecoveryactivity);
    }

    @Override
    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        // Returns true to consume BACK. All other keys pass through unhandled.
        if (i == 4) {
            dialoginterface.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
