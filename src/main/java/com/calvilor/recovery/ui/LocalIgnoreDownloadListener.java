/*
 * Ignore button of the flash-app offer on the local flash screen. It closes the dialog and logs
 * the same download-ignore event as the download screen, and it neither starts a download nor
 * changes activity state.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.widget.AppInfoDialog;

final class LocalIgnoreDownloadListener implements View.OnClickListener {

    LocalIgnoreDownloadListener(final FlashingLocalRecoveryActivity activity,
                                final AppInfoDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        StatService.onEvent(activity.context, "Flash app download ignore", "BaiduFlash.apk");
    }

    final FlashingLocalRecoveryActivity activity;
    private final AppInfoDialog dialog;
}
