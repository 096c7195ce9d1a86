/*
 * Close button handler for the recovery details screen that finishes RecoverySpecActivity on any
 * click.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class RecoverySpecCloseClickListener implements View.OnClickListener {
    final RecoverySpecActivity activity;

    RecoverySpecCloseClickListener(RecoverySpecActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
