/*
 * Confirm handler for a dialog on the file selection screen. It dismisses the dialog, returns
 * selectedPath to the caller as a RESULT_OK extra under the file path key, and finishes the
 * activity.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvilor.recovery.widget.AppInfoDialog;

final class SelectingFilesSendClickListener implements View.OnClickListener {
    private final AppInfoDialog dialog;
    final SelectingLocalFilesActivity activity;

    SelectingFilesSendClickListener(SelectingLocalFilesActivity activity,
            AppInfoDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("com.calvilor.recovery.file.path", activity.selectedPath);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
