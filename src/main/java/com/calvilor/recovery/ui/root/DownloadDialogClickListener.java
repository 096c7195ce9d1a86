/*
 * Quit button of PhoneNotRootScreen's download dialog: it dismisses the dialog and asks Util to
 * cancel the running download, using the screen's application context.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.DownloadProgressDialog;

final class DownloadDialogClickListener implements View.OnClickListener {

    private final PhoneNotRootScreen screen;
    private final DownloadProgressDialog dialog;

    DownloadDialogClickListener(PhoneNotRootScreen s, DownloadProgressDialog d) {
        screen = s;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Util.cancelDownload(screen.context);
    }
}
