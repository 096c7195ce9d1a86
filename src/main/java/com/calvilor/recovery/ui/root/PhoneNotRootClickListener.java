/*
 * Handles the help button of PhoneNotRootScreen. It opens the root helper app when it is
 * installed. Otherwise it checks storage and then network, writing the outcome into the screen's
 * static status text. It then either downloads the helper APK into the workspace behind a shared
 * progress dialog or, if a valid copy is already there, shows the install prompt. Unlike the
 * app-not-root variant, problems go to the status text rather than a toast, and the dialog's quit
 * button cancels the download.
 */
package com.calvilor.recovery.ui.root;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.DownloadProgressDialog;

import java.io.File;

final class PhoneNotRootClickListener implements View.OnClickListener {
    private final PhoneNotRootScreen screen;

    PhoneNotRootClickListener(PhoneNotRootScreen s) {
        screen = s;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

        case R.id.root_failed_help:
            // launch the root app if installed, otherwise download it
            // once sdcard & network are available.
            final String easyrootPackageName = "com.calvilor.easyroot";
            Intent resolve = screen.activity.getPackageManager()
                    .getLaunchIntentForPackage(easyrootPackageName);
            if (resolve != null) {
                StatService.onEvent(screen.context, "Root app already installed", "");
                screen.activity.startActivity(resolve);
            } else {
                boolean canDownload = true;
                // Each failure overwrites the status text and blocks the later steps, so only the
                // first problem found is shown.
                if (!Util.isSdcardAvailable(screen.context)) {
                    canDownload = false;
                    PhoneNotRootScreen.statusText
                            .setText(screen.context.getString(
                                    R.string.sdcard_err_cannot_find));
                }
                if (canDownload) {
                    if (!Util.isNetworkConnected(screen.context)) {
                        canDownload = false;
                        PhoneNotRootScreen.statusText.setText(screen.context
                                .getString(R.string.network_unuse));
                    }
                }
                if (canDownload) {
                    // Once both checks pass, the status text is reset to phone_not_root, replacing
                    // any error left from an earlier click.
                    PhoneNotRootScreen.statusText.setText(screen.context
                            .getString(R.string.phone_not_root));
                    String savePath = AppPreferences.getCurrentWorkspace(screen.context) + "DingDongRoot.apk";
                    File app = new File(savePath);
                    PackageInfo info = screen.context.getPackageManager()
                            .getPackageArchiveInfo(savePath,
                                    PackageManager.GET_ACTIVITIES);
                    // The download runs again unless the file exists, the downloaded flag is set
                    // and the file parses as an APK; a truncated file makes getPackageArchiveInfo
                    // return null.
                    if (!app.exists()
                            || !AppPreferences.isRootAppDownloaded(screen.context)
                            || info == null) {
                        // The static dialog is rebuilt when its owner activity is not this
                        // screen's activity, so reuse is limited to a single activity.
                        if (PhoneNotRootScreen.downloadDialog == null
                                || PhoneNotRootScreen.downloadDialog.getOwnerActivity() != screen.activity) {
                            DownloadProgressDialog d = new DownloadProgressDialog(
                                    screen.activity);
                            View.OnClickListener l = new DownloadDialogClickListener(
                                    screen, d);
                            d.setQuitListener(l);
                            // The key listener is made once and kept, so later dialogs share the
                            // one bound to the first screen.
                            if (PhoneNotRootScreen.keyListener == null) {
                                PhoneNotRootScreen.keyListener = new RootDialogKeyListener(
                                        screen);
                            }
                            d.setOnKeyListener(PhoneNotRootScreen.keyListener);
                            PhoneNotRootScreen.downloadDialog = d;
                        }
                        PhoneNotRootScreen.downloadDialog.show();
                        PhoneNotRootScreen.downloadDialog.setTitleText(screen.context
                                .getString(R.string.download_rootapp));
                        PhoneNotRootScreen.downloadDialog.showInfo();
                        // Progress and completion are applied by PhoneNotRootScreen.onIntent when
                        // the matching broadcasts arrive.
                        Util.startDownload(screen.context, savePath,
                                "https://files.example/recovery/dingdong/DingDongRoot.apk");
                    } else {
                        screen.showInstallDialog();
                    }
                }
            }
            break;
        }
    }
}
