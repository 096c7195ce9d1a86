/*
 * Cancel button of a dialog on the local flash screen. It dismisses the dialog before calling
 * exitApp, so the dialog is not left attached to a closing window.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class LocalDialogCancelListener implements View.OnClickListener {
    LocalDialogCancelListener(final FlashingLocalRecoveryActivity activity,
                              final AppInfoDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        activity.exitApp();
    }

    final FlashingLocalRecoveryActivity activity;
    private final AppInfoDialog dialog;
}
