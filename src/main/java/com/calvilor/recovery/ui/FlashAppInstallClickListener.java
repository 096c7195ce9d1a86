/*
 * Confirm handler for installing the downloaded flash app. It logs a StatService event, opens the
 * APK in the current workspace with an ACTION_VIEW package-archive intent, and closes the dialog.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.AppInfoDialog;

import java.io.File;

final class FlashAppInstallClickListener implements View.OnClickListener {
    private final AppInfoDialog dialog;
    final FlashingLocalRecoveryActivity activity;

    FlashAppInstallClickListener(
            FlashingLocalRecoveryActivity activity, AppInfoDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        StatService.onEvent(activity.context, "Flash app install confirm", "");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path is built by plain string concatenation, so the workspace value must already end
        // with a path separator for the APK to be found.
        intent.setDataAndType(Uri.fromFile(new File(AppPreferences.getCurrentWorkspace(activity.context)
                + "BaiduFlash.apk")), "application/vnd.android.package-archive");
        // Request code 200 is what the flashing activity receives back when the installer returns.
        activity.startActivityForResult(intent, 200);
        dialog.dismiss();
    }
}
