/*
 * Clear button handler on the file selection screen. It empties selectedPath and then finishes the
 * activity without setting a result.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class SelectingFilesClearClickListener implements View.OnClickListener {
    final SelectingLocalFilesActivity activity;

    SelectingFilesClearClickListener(SelectingLocalFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.selectedPath = "";
        activity.finish();
    }
}
