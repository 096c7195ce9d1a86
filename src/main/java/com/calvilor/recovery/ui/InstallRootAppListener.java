/*
 * Install button of the root-app offer on the local flash screen. It logs a confirm event, hands
 * the root APK in the workspace to the system installer, and then closes the dialog.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.AppInfoDialog;

import java.io.File;

final class InstallRootAppListener implements View.OnClickListener {

    InstallRootAppListener(final FlashingLocalRecoveryActivity activity,
                           final AppInfoDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        StatService.onEvent(activity.context, "Root app install confirm", "");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The workspace string has the APK name appended directly, so it needs a trailing
        // separator for the path to be correct.
        intent.setDataAndType(Uri.fromFile(new File(AppPreferences.getCurrentWorkspace(activity.context) + "DingDongRoot.apk")), "application/vnd.android.package-archive");
        // Uses request code 200, the same code the flash-app installer uses.
        activity.startActivityForResult(intent, 200);
        dialog.dismiss();
    }

    final FlashingLocalRecoveryActivity activity;
    private final AppInfoDialog dialog;
}
