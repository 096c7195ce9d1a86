/*
 * Ok button of the install confirm dialog: it logs an event, then asks the system package
 * installer to open the downloaded APK from the workspace.
 */
package com.calvilor.recovery.ui.root;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.AppInfoDialog;

import java.io.File;

final class InstallConfirmClickListener implements View.OnClickListener {

    private final PhoneNotRootScreen screen;
    private final AppInfoDialog dialog;

    InstallConfirmClickListener(PhoneNotRootScreen s, AppInfoDialog d) {
        screen = s;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.show();
        StatService.onEvent(screen.context, "Root app install confirm", "");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(AppPreferences.getCurrentWorkspace(screen.context)
                + "DingDongRoot.apk"));

        // The APK MIME type routes the ACTION_VIEW intent to the installer, and 200 is the request
        // code the activity receives back in onActivityResult.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        screen.activity.startActivityForResult(intent, 200);
        dialog.dismiss();
    }
}
