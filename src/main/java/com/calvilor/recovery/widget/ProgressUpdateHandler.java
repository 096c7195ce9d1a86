/*
 * Rewrites the dialog's number line on the thread where the handler was created, reading the bar's
 * current progress and max each time.
 */
package com.calvilor.recovery.widget;

import android.os.Handler;
import android.os.Message;

final class ProgressUpdateHandler extends Handler {
    final ProgressNumberDialog dialog;

    ProgressUpdateHandler(ProgressNumberDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public final void handleMessage(Message message) {
        super.handleMessage(message);
        int progress = dialog.progressBar.getProgress();
        int max = dialog.progressBar.getMax();
        if (dialog.numberFormatPattern != null) {
            // The pattern's two slots take progress then max, such as "(3/10)"; a null pattern
            // clears the text.
            dialog.numberView.setText(String.format(dialog.numberFormatPattern, progress, max));
        }else {
            dialog.numberView.setText("");
        }
    }

}
