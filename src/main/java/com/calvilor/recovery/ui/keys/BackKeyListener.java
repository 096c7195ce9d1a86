/*
 * Dialog key handler that treats the back key as a request to quit: it dismisses the dialog and
 * calls finishAll on the ApplicationManager instance.
 */
package com.calvilor.recovery.ui.keys;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.calvilor.recovery.ui.ApplicationManager;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            ApplicationManager.getInstance().finishAll();
            // Returning true consumes the back key; other keys return false so the dialog's
            // default handling still runs.
            return true;
        }
        return false;
    }
}
