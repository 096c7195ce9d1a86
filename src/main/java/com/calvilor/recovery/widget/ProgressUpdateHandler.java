package com.calvilor.recovery.widget;

import android.os.Handler;
import android.os.Message;

final class ProgressUpdateHandler extends Handler {
    final ProgressNumberDialog dialog;

    ProgressUpdateHandler(ProgressNumberDialog progressnumberdialog) {
        super();
        dialog = progressnumberdialog;
    }

    /**
     * Runs on the thread that created the handler, which is the one calling onCreate. The message
     * content is ignored. Progress 3 and max 10 produce the pattern text with "(3/10)".
     */
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        int i = dialog.progressBar.getProgress();
        int j = dialog.progressBar.getMax();
        if (dialog.numberFormatPattern != null) {
            String s = dialog.numberFormatPattern;
            dialog.numberView.setText(String.format(s, new Object[] { Integer.valueOf(i), Integer.valueOf(j)}));
        }else {
            dialog.numberView.setText("");
        }
    }

}
