/*
 * Browse button handler on the local file selection screen that calls the activity's loadFiles on
 * each click.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class SelectingFilesBrowseClickListener implements View.OnClickListener {
    final SelectingLocalFilesActivity activity;

    SelectingFilesBrowseClickListener(SelectingLocalFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.loadFiles();
    }
}
