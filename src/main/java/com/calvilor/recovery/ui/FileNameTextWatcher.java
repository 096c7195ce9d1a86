/*
 * Polices the backup file name field of the name-input screen. beforeTextChanged saves the
 * pre-edit text, and onTextChanged replaces the field with its sanitizeFileName form and moves the
 * cursor to the end. afterTextChanged removes the character before the cursor when the saved text
 * is longer than 20 characters, and each correction shows a toast.
 */
package com.calvilor.recovery.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;

import com.calvilor.recovery.R;
import com.calvilor.recovery.widget.CustomToast;

final class FileNameTextWatcher implements TextWatcher {
    final InputFileNameActivity activity;
    /**
     * Set by beforeTextChanged and read by afterTextChanged, so the platform's before, on, after
     * callback order keeps it non-null when it is read.
     */
    private CharSequence cur;
    private int end;
    private int start;

    FileNameTextWatcher(InputFileNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        start = activity.inputField.getSelectionStart();
        end = activity.inputField.getSelectionEnd();
        if (cur.length() > 20) {
            CustomToast.makeText(activity.context, activity.context.getString(R.string.toast_input_chars_too_many), 2000, Gravity.BOTTOM).show();
            // Deletes from one before the selection start up to the selection end. For example,
            // with start = end = 21 it removes only the character at index 20.
            editable.delete(start - 1, end);
            // setText re-enters this watcher, and the nested afterTextChanged overwrites the start
            // field, so the position is copied to a local first.
            int i = start;
            activity.inputField.setText(editable);
            activity.inputField.setSelection(i);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int i, int j, int k) {
        cur = text;
    }

    @Override
    public final void onTextChanged(CharSequence text, int i, int j, int k) {
        String s = activity.inputField.getText().toString();
        String sanitized = InputFileNameActivity.sanitizeFileName(s);
        if (!s.equals(sanitized)) {
            CustomToast.makeText(activity.context, activity.context.getString(R.string.toast_input_chars_invalid), 2000, Gravity.CENTER_VERTICAL).show();
            activity.inputField.setText(sanitized);
        }
        // Runs on every change, not only after sanitizing, so any edit puts the cursor at the end
        // of the field.
        activity.inputField.setSelection(activity.inputField.length());
    }
}
