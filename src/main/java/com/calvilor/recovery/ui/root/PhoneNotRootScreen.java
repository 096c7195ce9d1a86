/*
 * Screen for a device with no su binary. If the binary is found on show, the screen finishes at
 * once with status 1002. Otherwise it shows a help button whose PhoneNotRootClickListener runs the
 * download-and-install flow. onIntent feeds download broadcasts back: progress updates the shared
 * progress dialog, success opens the install confirm dialog, and failure dismisses the progress
 * dialog and writes an error into the status text. The dialogs, key listener and status text are
 * static so the click listener can reach them, and they outlive a single screen instance.
 */
package com.calvilor.recovery.ui.root;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvilor.recovery.R;
import com.calvilor.recovery.ui.keys.FinishCallback;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.RootChecker;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.AppInfoDialog;
import com.calvilor.recovery.widget.DownloadProgressDialog;

public final class PhoneNotRootScreen extends SemiView {

    private View.OnClickListener helpClickListener = new PhoneNotRootClickListener(
            this);
    private Button rootHelpButton;
    static RootDialogKeyListener keyListener;
    static DownloadProgressDialog downloadDialog;
    private static AppInfoDialog confirmDialog;
    /**
     * This is set only in onShow's not-rooted branch, yet the click listener and onIntent's error
     * path write to it, so it must be assigned before a download finishes.
     */
    static TextView statusText;

    public PhoneNotRootScreen(Activity a, LinearLayout c, FinishCallback n) {
        super(a, c, n);
    }

    @Override
    public void onShow() {
        // This is checked on every show, so if the device has a su binary by now, the screen is
        // skipped.
        if (RootChecker.hasSuBinary()) {
            reporter.setStatus(1002);
            callback.onFinish();
        } else {
            inflateLayout(R.layout.phone_not_root_semiview);
            statusText = (TextView) activity
                    .findViewById(R.id.phone_root_failed);
            rootHelpButton = (Button) activity.findViewById(R.id.root_failed_help);
            rootHelpButton.setOnClickListener(helpClickListener);
            reporter.setStatus(1001);
        }
    }

    final void showInstallDialog() {
        // we should dismiss the download dialog before show the confirm
        // dialog.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        // The confirm dialog is reused while it belongs to this activity and rebuilt otherwise;
        // its ok button starts the install and its cancel button only dismisses it.
        if (confirmDialog == null || confirmDialog.getOwnerActivity() != activity) {
            AppInfoDialog d = new AppInfoDialog(activity);
            d.setTitle(context.getString(R.string.install_easyroot));
            d.setMessage(context.getString(R.string.install_easyroote_info));
            d.setOkListener(new InstallConfirmClickListener(this, d));
            d.setCancelListener(new InstallCancelClickListener(this, d));
            if (keyListener == null) {
                keyListener = new RootDialogKeyListener(this);
            }
            d.setOnKeyListener(keyListener);
            d.setCancelText(context.getString(R.string.software_cancel_btn_text));
            confirmDialog = d;
        }
        confirmDialog.show();
    }

    @Override
    public void onIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if ("com.calvilor.recovery.download.complete".equals(action)) {
                int result = intent.getIntExtra(
                        "com.calvilor.recovery.intent.result",
                        1);
                AppPreferences.setRootAppDownloaded(context);
                if (result == 0) {
                    showInstallDialog();
                } else {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    int errorCode = intent
                            .getIntExtra(
                                    "com.calvilor.recovery.intent.result.extra",
                                    4);
                    // Unmapped codes come back as -1 and fall back to network_unstable; a missing
                    // code is looked up as 4.
                    int res = Util.getErrorMessageRes(errorCode);
                    res = (res != -1) ? res : R.string.network_unstable;
                    statusText.setText(context.getString(res));
                }
            } else if ("com.calvilor.recovery.download.progress".equals(action)) {
                int progress = intent.getIntExtra(
                        "com.calvilor.recovery.intent.progress", 0);
                long currentSize = intent.getLongExtra(
                        "com.calvilor.recovery.intent.current.size", 0L);
                long totalSize = intent.getLongExtra(
                        "com.calvilor.recovery.intent.total.size", 0L);
                // Missing sizes default to 0, and when no dialog exists yet the progress is
                // ignored.
                String t = Util.formatSize(currentSize) + "/"
                        + Util.formatSize(totalSize);
                if (downloadDialog != null) {
                    downloadDialog.updateProgress(progress, t);
                }
            }
        }
    }
}
