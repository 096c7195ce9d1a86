/*
 * Handles the two buttons of AppNotRootScreen. Retry clears ApplyRootScreen's static skip flag,
 * sets status 1001 and finishes the screen, so the next root check really runs. Help opens the
 * root helper app when it is installed. Otherwise it checks storage and then network, and either
 * downloads the helper APK into the workspace behind a shared progress dialog or, when a valid APK
 * was already downloaded, goes straight to the install prompt. The dialogs and the key listener
 * live in static fields of AppNotRootScreen, so they are shared across screen instances.
 */
package com.calvilor.recovery.ui.root;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.CustomToast;
import com.calvilor.recovery.widget.DownloadProgressDialog;

import java.io.File;

final class AppNotRootClickListener implements View.OnClickListener {
    private final AppNotRootScreen screen;

    AppNotRootClickListener(AppNotRootScreen n) {
        screen = n;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.retry_get_root_permission:
            // This must be false before finishing; otherwise ApplyRootScreen.onShow would skip the
            // judge thread and report 1005 again at once.
            ApplyRootScreen.setSkipJudge(false);
            screen.reporter.setStatus(1001);
            screen.callback.onFinish();
            break;
        case R.id.app_failed_help:
            final String easyrootPackageName = "com.calvilor.easyroot";
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // entry, and that null is the only test for "installed" here.
            Intent resolve = screen.activity.getPackageManager()
                    .getLaunchIntentForPackage(easyrootPackageName);
            if (resolve != null) {
                StatService.onEvent(screen.context, "Root app already installed", "");
                screen.activity.startActivity(resolve);
            } else {
                // Storage is checked before network, and the first failure shows its toast and
                // blocks the later checks, so a click shows at most one toast.
                boolean canDownload = true;
                if (!Util.isSdcardAvailable(screen.context)) {
                    canDownload = false;
                    CustomToast.makeText(
                            screen.context,
                            screen.context.getString(R.string.toast_sdcard_err_cannot_find),
                            2000, Gravity.BOTTOM).show();
                }
                if (canDownload) {
                    if (!Util.isNetworkConnected(screen.context)) {
                        canDownload = false;
                        CustomToast.makeText(
                                screen.context,
                                screen.context.getString(R.string.toast_network_unuse),
                                2000, Gravity.BOTTOM).show();

                    }
                }
                if (canDownload) {
                    // The workspace string is joined directly to the file name, so it must already
                    // end with a path separator.
                    String path = AppPreferences.getCurrentWorkspace(screen.context)
                            + "DingDongRoot.apk";
                    File app = new File(path);
                    // getPackageArchiveInfo returns null when the file is missing or cannot be
                    // parsed as an APK, so a truncated download fails this test.
                    PackageInfo info = screen.context.getPackageManager()
                            .getPackageArchiveInfo(path,
                                    PackageManager.GET_ACTIVITIES);
                    // The APK is downloaded again if the file is absent, the downloaded flag was
                    // never set, or the archive did not parse. The install dialog appears only
                    // when all three checks pass.
                    if (!app.exists()
                            || !AppPreferences.isRootAppDownloaded(screen.context)
                            || info == null) {
                        // A cached dialog is reused only while its owner activity is this screen's
                        // activity; otherwise a new one is built, so the dialog always belongs to
                        // the current activity.
                        if (AppNotRootScreen.downloadDialog == null
                                || AppNotRootScreen.downloadDialog.getOwnerActivity() != screen.activity) {
                            DownloadProgressDialog d = new DownloadProgressDialog(
                                    screen.activity);
                            View.OnClickListener l = new DismissAndRunClickListener(
                                    screen, d);
                            d.setQuitListener(l);
                            // The key listener is created once and kept in a static field, so
                            // later dialogs share the one bound to the screen that first created
                            // it.
                            if (AppNotRootScreen.keyListener == null) {
                                AppNotRootScreen.keyListener = new OnKeyDismissListener(
                                        screen);
                            }
                            d.setOnKeyListener(AppNotRootScreen.keyListener);
                            AppNotRootScreen.downloadDialog = d;
                        }
                        // The dialog is shown and filled in before the download is requested.
                        // Progress is applied later by AppNotRootScreen.onIntent when the matching
                        // broadcasts arrive.
                        AppNotRootScreen.downloadDialog.show();
                        AppNotRootScreen.downloadDialog.setTitleText(screen.context
                                .getString(R.string.download_rootapp));
                        AppNotRootScreen.downloadDialog.showInfo();
                        Util.startDownload(screen.context, path,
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
