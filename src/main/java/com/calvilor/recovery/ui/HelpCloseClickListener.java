/*
 * Close button handler for the help screen that finishes HelpActivity on any click.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class HelpCloseClickListener implements View.OnClickListener {
    final HelpActivity activity;

    HelpCloseClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
