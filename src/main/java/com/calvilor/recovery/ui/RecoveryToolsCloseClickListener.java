/*
 * Close button handler for the recovery tools screen. It cancels any toast still held in
 * progressToast, then finishes the activity.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class RecoveryToolsCloseClickListener implements View.OnClickListener {
    final RecoveryToolsActivity activity;

    RecoveryToolsCloseClickListener(RecoveryToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.progressToast != null) {
            activity.progressToast.cancel();
        }
        activity.finish();
    }
}
