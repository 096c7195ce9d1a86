package com.calvilor.recovery.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.calvilor.recovery.R;
import com.calvilor.recovery.widget.CustomToast;

/**
 * Returns the typed backup file name to the caller.
 */
final class InputFileNameConfirmClickListener implements View.OnClickListener {
    final InputFileNameActivity activity;

    InputFileNameConfirmClickListener(InputFileNameActivity inputfilenameactivity) {
        activity = inputfilenameactivity;
    }

    @Override
    public final void onClick(View view) {
        String s = activity.inputField.getText().toString();
        (new StringBuilder()).append(InputFileNameActivity.logTag).append(": backup_file_name: ").append(s).toString();
        // isEmpty rejects both null and "". An empty name shows a toast and leaves the screen
        // open.
        if (!TextUtils.isEmpty(s)) {
            Intent intent = new Intent();
            intent.putExtra("com.calvilor.recovery.backup.input.file.name", s);
            // Sends RESULT_OK (-1) with the name in the backup.input.file.name extra.
            activity.setResult(-1, intent);
            (new StringBuilder()).append(InputFileNameActivity.logTag).append(": send backup_file_name: ").append(s).toString();
            activity.finish();
            return;
        } else {
            CustomToast.makeText(activity.context, activity.context.getString(R.string.toast_no_input_file_name), 2000, 80).show();
            return;
        }
    }
}
