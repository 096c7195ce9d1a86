/*
 * Exit handler for the file-name input screen. It passes the activity to
 * ApplicationManager.removeActivity instead of calling finish itself.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class InputFileNameExitClickListener implements View.OnClickListener {
    final InputFileNameActivity activity;

    InputFileNameExitClickListener(InputFileNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ApplicationManager.getInstance().removeActivity(activity);
    }
}
