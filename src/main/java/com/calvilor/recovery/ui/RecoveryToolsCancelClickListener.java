/*
 * Cancel button handler for a dialog on the recovery tools screen. A click only dismisses the
 * dialog passed in and leaves the activity untouched.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class RecoveryToolsCancelClickListener implements View.OnClickListener {
    private final AppInfoDialog dialog;
    final RecoveryToolsActivity activity;

    RecoveryToolsCancelClickListener(RecoveryToolsActivity activity,
            AppInfoDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
