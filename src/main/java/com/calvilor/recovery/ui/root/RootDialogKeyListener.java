/*
 * Key listener for PhoneNotRootScreen's download and confirm dialogs: back dismisses the dialog
 * and is consumed, while other keys return false for default handling.
 */
package com.calvilor.recovery.ui.root;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class RootDialogKeyListener implements DialogInterface.OnKeyListener {

    private final PhoneNotRootScreen screen;

    RootDialogKeyListener(PhoneNotRootScreen s) {
        screen = s;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
                return true;
        }
        return false;
    }

}
