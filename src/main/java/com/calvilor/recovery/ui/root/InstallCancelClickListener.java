/*
 * Cancel button of PhoneNotRootScreen's install confirm dialog. It only dismisses the dialog and
 * leaves the downloaded APK and the screen state unchanged.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class InstallCancelClickListener implements View.OnClickListener {

    private final PhoneNotRootScreen screen;
    private final AppInfoDialog dialog;

    InstallCancelClickListener(PhoneNotRootScreen s, AppInfoDialog d) {
        screen = s;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
