/*
 * Click listener that ties one FlashingLocalRecoveryActivity to one DownloadProgressDialog and
 * acts on that pair.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.DownloadProgressDialog;

/**
 * Closing this dialog also calls Util.cancelDownload with the activity's context.
 */
final class LocalCancelDownloadListener implements View.OnClickListener {
    LocalCancelDownloadListener(final FlashingLocalRecoveryActivity activity,
                              final DownloadProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before the cancel call, so it is gone even if cancelDownload
        // throws.
        dialog.dismiss();
        Util.cancelDownload(activity.context);
    }

    final FlashingLocalRecoveryActivity activity;
    private final DownloadProgressDialog dialog;
}
