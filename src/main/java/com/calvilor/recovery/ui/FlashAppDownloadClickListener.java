/*
 * Confirm handler for the flash-app download dialog. It closes the dialog and logs a StatService
 * event. It then starts the activity's download if a network connection is present, or shows a
 * no-network toast otherwise.
 */
package com.calvilor.recovery.ui;

import android.view.Gravity;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.AppInfoDialog;
import com.calvilor.recovery.widget.CustomToast;

final class FlashAppDownloadClickListener implements View.OnClickListener {
    final FlashingLocalRecoveryActivity activity;
    private final AppInfoDialog dialog;

    FlashAppDownloadClickListener(
            FlashingLocalRecoveryActivity activity, AppInfoDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before the network check, so it closes on both branches.
        dialog.dismiss();
        StatService.onEvent(activity.context, "Flash app download confirm", "BaiduFlash.apk");
        if (Util.isNetworkConnected(activity.context)) {
            activity.downloadFlashApp();
        } else {
            // The toast is kept in a field so the activity can reach it later.
            activity.toast =
                    CustomToast.makeText(activity.context, activity.context.getString(R.string.toast_install_app_not_network),
                            2000, Gravity.BOTTOM);
            activity.toast.show();
        }
    }
}
