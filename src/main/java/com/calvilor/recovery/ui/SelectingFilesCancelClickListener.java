/*
 * Cancel button handler on the local file selection screen. It finishes the activity without
 * setting a result or clearing selectedPath.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class SelectingFilesCancelClickListener implements View.OnClickListener {
    final SelectingLocalFilesActivity activity;

    SelectingFilesCancelClickListener(SelectingLocalFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
