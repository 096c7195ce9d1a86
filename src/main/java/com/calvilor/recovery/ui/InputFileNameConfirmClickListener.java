/*
 * Confirm handler for the file-name input screen. A non-empty name is returned to the caller as a
 * RESULT_OK extra and the screen closes, while an empty field only shows a toast and keeps the
 * screen open.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.calvilor.recovery.R;
import com.calvilor.recovery.widget.CustomToast;

final class InputFileNameConfirmClickListener implements View.OnClickListener {
    final InputFileNameActivity activity;

    InputFileNameConfirmClickListener(InputFileNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String s = activity.inputField.getText().toString();
        // Only a length of zero counts as empty, so a name made only of spaces passes.
        if (!TextUtils.isEmpty(s)) {
            Intent intent = new Intent();
            // The caller reads the name back under this extra key, so both sides must use the same
            // string.
            intent.putExtra("com.calvilor.recovery.backup.input.file.name", s);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return;
        } else {
            CustomToast.makeText(activity.context, activity.context.getString(R.string.toast_no_input_file_name), 2000, Gravity.BOTTOM).show();
            return;
        }
    }
}
