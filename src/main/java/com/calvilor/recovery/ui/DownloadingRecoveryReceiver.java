/*
 * Applies download, verification, flash and reboot broadcasts to DownloadingRecoveryActivity.
 * Progress and speed go to the static progressDialog when it exists, or otherwise into the
 * activity's progress and currentSize fields; onReceive then ends with activity.updateUI, which
 * redraws from those fields. Completion broadcasts read the persisted activity status from
 * AppPreferences, move it to a new value and write it back. They may also post handler messages
 * that start an install. Branches that show a dialog or an error layout return early and skip
 * updateUI. Speed, progress, verify progress, successful completions and any unlisted action all
 * fall through to it.
 */
package com.calvilor.recovery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;

/**
 * This class is used to receive necessary broadcast message from
 * the background service. And then do something according to the
 * message received.
 *
 */
public class DownloadingRecoveryReceiver extends
        BroadcastReceiver {
    final DownloadingRecoveryActivity activity;

    public DownloadingRecoveryReceiver(
            DownloadingRecoveryActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((context == null) || (intent == null)) {
            return;
        }
        String action = intent.getAction();
        if (action != null) {
            if ("com.calvilor.recovery.download.speed".equals(action)) {
                String speedText =
                        intent.getStringExtra("com.calvilor.recovery.intent.speed");
                // The speed text goes to the activity view even when the dialog exists, so both
                // show the same value.
                this.activity.downloadSpeedText.setText(speedText);
                this.activity.currentSize = intent.getLongExtra(
                        "com.calvilor.recovery.intent.current.size", 0);
                // Update the speed in the dialog.
                if (DownloadingRecoveryActivity.progressDialog != null) {
                    DownloadingRecoveryActivity.progressDialog.setSpeedText(speedText);
                }
                
            } else if ("com.calvilor.recovery.download.progress".equals(action)) {
            	// While the dialog is up, progress and sizes go only to the dialog and the
            	// activity fields stay unchanged. Its label is Util.formatSize of both sizes
            	// joined by a slash.
            	if (DownloadingRecoveryActivity.progressDialog != null) {
            		int progress = intent.getIntExtra("com.calvilor.recovery.intent.progress", 0);
            		long currentSize = intent.getLongExtra("com.calvilor.recovery.intent.current.size", 0l);
            		long totalSize = intent.getLongExtra("com.calvilor.recovery.intent.total.size", 0l);
            		if (DownloadingRecoveryActivity.progressDialog != null) {

            			// Update the progress and the percent in the dialog
            			DownloadingRecoveryActivity.progressDialog.updateProgress(progress,
            					Util.formatSize(currentSize) + "/" + Util.formatSize(totalSize));

            		}
            	} else {
            		// Get the current progress and the size, the UI is updated afterwards.
            		this.activity.progress = intent.getIntExtra("com.calvilor.recovery.intent.progress", 0);
            		// Without the dialog, the values wait in the activity until updateUI at the
            		// end of onReceive reads them.
            		this.activity.currentSize = intent.getLongExtra("com.calvilor.recovery.intent.current.size", 0l);
            	}
            } else if ("com.calvilor.recovery.download.complete".equals(action)) {
                // The result defaults to 1, so a completion broadcast with no result extra is
                // taken as a failure; only 0 means success.
                int result = intent.getIntExtra("com.calvilor.recovery.intent.result", 1);
                // Status is reloaded from preferences rather than taken from the field, so the
                // persisted value decides the branch.
                activity.status = AppPreferences.getActivityStatus(this.activity.context);
                if (result != 0) {
                	// The dialog is dismissed here only in status 1150 and only while it is
                	// showing.
                	if (activity.status == 1150 && DownloadingRecoveryActivity.progressDialog != null
                	        && DownloadingRecoveryActivity.progressDialog.isShowing()) {
                		DownloadingRecoveryActivity.progressDialog.dismiss();
                	}
                    // A missing error code defaults to 4 before Util.getErrorMessageRes and
                    // Util.getErrorDescription map it.
                    int errorId = intent.getIntExtra("com.calvilor.recovery.intent.result.extra", 4);
                    int dialogId =
                        Util.getErrorMessageRes(errorId);
                    activity.failureReason =
                        Util.getErrorDescription(errorId);
                    // A mapping of -1 shows nothing and leaves paused as it was. Otherwise the
                    // error is shown, and paused is cleared and persisted as false through
                    // setContinueDownload.
                    if (-1 != dialogId) {
                        // update View
                        activity.showError(dialogId);
                        activity.paused = false;
                        AppPreferences.setContinueDownload(this.activity.context, activity.paused);
                    }
                    // The failure path returns before updateUI and leaves the status in
                    // preferences unchanged.
                    return;
                } else {
                    // Example: in status 1140 the status becomes 1150 and is saved. A later
                    // success in status 1150 or 1147 goes to an install branch, which sends
                    // handler message 3 when downloadingRootApp is set and 2 otherwise. Any other
                    // status is written back unchanged.
                    if (activity.status == 1140) {
                        activity.status = 1150;
                        // record recovery download success
                        StatService.onEvent(this.activity.context,
                                "DL rec succeed", "");
                    } else if (activity.status == 1150 || activity.status == 1147) {
                        if (activity.downloadingRootApp) {
                            StatService.onEvent(this.activity.context,
                                "Root app download success", "");
                            // mark app that has been downloaded
                            AppPreferences.setRootAppDownloaded(this.activity.context);
                            // start install process of the root app
                            Message msg = activity.handler
                                    .obtainMessage(3);
                            activity.handler.sendMessage(msg);
                        } else {
                            StatService.onEvent(this.activity.context,
                                "Flash app download success", "");
                            // mark app that has been downloaded
                            AppPreferences.setFlashAppDownloaded(this.activity.context);
                            // start install process of the flash app
                            Message msg = activity.handler
                                    .obtainMessage(2);
                            activity.handler.sendMessage(msg);
                        }
                    }
                    // set activityStatus
                    AppPreferences.setActivityStatus(
                            this.activity.context, activity.status);
                    
                    // progress is reset to 0 only after a successful completion, so updateUI
                    // starts the next phase from 0.
                    activity.progress = 0;
                }
                
            } else if ("com.calvilor.recovery.digest.verify.progress".equals(action)) {
                // update verifying progress in the same progress bar
                activity.progress = intent.getIntExtra("com.calvilor.recovery.intent.progress", 0);
                
            } else if ("com.calvilor.recovery.signature.verify.progress".equals(action)) {
                // Both verify progress actions write the same field, so digest and signature
                // progress share one progress value.
                activity.progress = intent.getIntExtra(
                        "com.calvilor.recovery.intent.progress", 0);
                
            } else if ("com.calvilor.recovery.digest.verify.complete".equals(action)) {
                // Unlike download completion, the result here defaults to 0 and only 1 means
                // success, so a missing extra counts as a failed digest check.
                int result = intent.getIntExtra("com.calvilor.recovery.intent.result", 0);
                activity.status = AppPreferences.getActivityStatus(this.activity.context);
                if (result != 1) {
                    // A failed check only acts in status 1126. In any other status the broadcast
                    // is dropped without touching the UI or preferences.
                    if (activity.status == 1126) {
                        activity.showVerifyDigestFailed();
                        // stop updating the ui by status
                        activity.canUpdateUI = false;
                        // Nothing in this receiver clears these two flags again.
                        activity.uiBlocked = true;
                    }
                    return;
                } else {
                    // Success moves 1126 to 1150. Any other status is rewritten unchanged before
                    // updateUI runs.
                    if (activity.status == 1126) {
                        activity.status = 1150;
                    }
                    
                    // set activityStatus
                    AppPreferences.setActivityStatus(
                            this.activity.context, activity.status);
                }
                
            } else if ("com.calvilor.recovery.flash.fail".equals(action)) {
                int result = intent.getIntExtra("com.calvilor.recovery.intent.result", -1);
                // Every flash failure code returns, so none of them reaches updateUI. An absent
                // extra gives -1, which falls to default and is ignored.
                switch (result) {
                    case 2:
                    case 3:
                        DownloadingRecoveryActivity.showFlashUnknownError(activity);
                        StatService.onEvent(
                                activity.context, "Flash dingdong failed",
                                Util.readBuildProperty(
                                "ro.product.model") + " - unknown error");
                        return;
                    case 1:
                    case 4:
                        // Only root failures change the persisted status. They set 1147, which is
                        // one of the statuses the download completion success branch accepts for
                        // starting an install.
                        activity.showRootLayout();
                        // one statistics event
                        StatService.onEvent(
                                activity.context, "Flash dingdong failed",
                                Util.readBuildProperty(
                                "ro.product.model") + " - root failed");

                        activity.status = 1147;
                        AppPreferences.setActivityStatus(activity.context, activity.status);
                        return;
                    case 5:
                        // Code 5 shows its own dialog and event suffix and leaves the status as it
                        // was.
                        DownloadingRecoveryActivity.showFlashFileNotFound(activity);
                        // one statistics event
                        StatService.onEvent(
                                activity.context, "Flash dingdong failed",
                                Util.readBuildProperty(
                                "ro.product.model") + " - recovery not found");
                        return;
                    default:
                        return;
                }
            } else if ("com.calvilor.recovery.reboot.fail".equals(action)) {
                int result = intent.getIntExtra("com.calvilor.recovery.intent.result", -1);
                // Reboot failures use different codes from flash failures. Only 1 is a root
                // failure here, and it sets status 1148; 2 and 3 show the reboot dialog with no
                // statistics event.
                switch (result) {
                case 1:
                    activity.showRootLayout();
                    // one statistics event
                    StatService.onEvent(activity.context, "Reboot recovery failed",
                            Util.readBuildProperty(
                            "ro.product.model") + " - root failed");
                    activity.status = 1148;
                    AppPreferences.setActivityStatus(activity.context, activity.status);
                    return;
                case 2:
                case 3:
                    DownloadingRecoveryActivity.showRebootFailed(activity);
                    return;
                default:
                    return;
                }
            } else if ("com.calvilor.recovery.flash.success".equals(action)) {
                // Flash success always persists 1150 first, whatever the previous status was.
                activity.status = 1150;
                AppPreferences.setActivityStatus(activity.context, activity.status);
                DownloadingRecoveryActivity.setFlashSucceeded(activity);
                StatService.onEvent(activity.context, "Flash dingdong succeed",
                        Util.readBuildProperty("ro.product.model"));
                // The file at Util.getRecoveryFilePath is deleted only when the
                // isDeleteWhenSucceed preference is on.
                if (AppPreferences.isDeleteWhenSucceed(activity.context)) {
                    DownloadingRecoveryActivity.deleteLocalFile(
                            Util.getRecoveryFilePath(activity.context));
                }

                // Handler message 1 is sent only when the package checked here is not installed.
                // The reboot warning is shown in either case.
                if (!DownloadingRecoveryActivity.isFlashAppInstalled(activity,
                        "com.baidu.rom.flash")) {
                    // call backend to install Flash App
                    Message msg = activity.handler
                            .obtainMessage(1);
                    activity.handler.sendMessage(msg);
                }

                activity.showRebootWarning();
                return;
            }
            activity.updateUI();
        }
    }
}
