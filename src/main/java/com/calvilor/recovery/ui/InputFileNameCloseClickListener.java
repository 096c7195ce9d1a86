/*
 * Close button handler for the file-name input screen. It finishes the activity without setting a
 * result, so no file name is returned.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class InputFileNameCloseClickListener implements View.OnClickListener {
    final InputFileNameActivity activity;

    InputFileNameCloseClickListener(InputFileNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
