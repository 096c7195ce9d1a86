/*
 * Turns broadcasts from the download and flash service into updates on the activity it was built
 * with. Download speed and progress go to that activity's static progress dialog. A finished
 * download moves on through handler messages. Flash and reboot results switch the visible panel
 * and save a new status through AppPreferences. The receiver reads and writes the activity's
 * fields directly, so it only makes sense while that activity is registered. It is registered in
 * onResume and unregistered in onDestroy. Speed, progress and a successful download-complete all
 * fall through to activity.onFinish, which redraws the panels from the saved status.
 */
package com.calvilor.recovery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.CustomToast;

public class FlashingLocalReceiver extends BroadcastReceiver {
    
    /**
     * Set once in the constructor and used without a null check in every branch, so it must never
     * be null.
     */
    final FlashingLocalRecoveryActivity activity;

    public FlashingLocalReceiver(FlashingLocalRecoveryActivity activity) { 
        super(); 
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Drops malformed broadcasts before any branch touches the activity or its dialog.
        if(context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        if(action == null) {
            return;
        }
        
        if ("com.calvilor.recovery.download.speed".equals(action)) {
            String speed = intent.getStringExtra("com.calvilor.recovery.intent.speed");
            // The dialog is a static field shared by every instance of the activity; while it is
            // null no download dialog exists and speed updates are dropped.
            if (FlashingLocalRecoveryActivity.progressDialog != null) {
                FlashingLocalRecoveryActivity.progressDialog.setSpeedText(speed);
            }
        } else if ("com.calvilor.recovery.download.progress".equals(action)) {
            if (FlashingLocalRecoveryActivity.progressDialog != null) {
                // Missing extras default to 0, and the label is built as "current/total" from the
                // two sizes formatted by Util.formatSize.
                int progress = intent.getIntExtra("com.calvilor.recovery.intent.progress", 0);
                long curSize = intent.getLongExtra("com.calvilor.recovery.intent.current.size", 0);
                long totalSize = intent.getLongExtra("com.calvilor.recovery.intent.total.size", 0);
                if (FlashingLocalRecoveryActivity.progressDialog != null) {
                    FlashingLocalRecoveryActivity.progressDialog.updateProgress(progress,
                            Util.formatSize(curSize) + "/" + Util.formatSize(totalSize));
                }
            }            
        } else if("com.calvilor.recovery.download.complete".equals(action)) {
            // Defaults to 1, so a broadcast without the extra counts as a failure; only an
            // explicit 0 is treated as success.
            int resultCode = intent.getIntExtra("com.calvilor.recovery.intent.result", 1);

            // Refreshed from preferences so that both the failure and the success paths act on the
            // saved status, not on a stale in-memory copy.
            activity.flashStatus = AppPreferences.getActivityStatus(activity.context);
            
            // The download did not succeed.
            if (resultCode != 0) {
                if (activity.flashStatus == 1150 && FlashingLocalRecoveryActivity.progressDialog != null
                        && FlashingLocalRecoveryActivity.progressDialog.isShowing()) {
                    FlashingLocalRecoveryActivity.progressDialog.dismiss();
                }
                // A missing detail defaults to 4; when Util.getErrorMessageRes returns -1 the
                // toast falls back to network_unstable, and the early return skips onFinish.
                int res = Util.getErrorMessageRes(intent.getIntExtra("com.calvilor.recovery.intent.result.extra", 4));
                res = (res != -1) ? res : R.string.network_unstable;
                CustomToast.makeText(activity.context, activity.context.getString(res), 2000, Gravity.BOTTOM).show();
                return;
            }
                            
            // Only statuses 1150 and 1147 move on. downloadingRootApp was set by launchRootApp
            // (true) or downloadFlashApp (false), so the same broadcast sends message 3 or message
            // 2 to the handler.
            if (activity.flashStatus == 1150
                    || activity.flashStatus == 1147) {
                if (activity.downloadingRootApp) {
                    StatService.onEvent(activity.context, "Root app download success", "");
                    AppPreferences.setRootAppDownloaded(activity.context);
                    Message msg = activity.handler.obtainMessage(3);
                    activity.handler.sendMessage(msg);
                } else {                    
                    StatService.onEvent(activity.context, "Flash app download success", "");
                    AppPreferences.setFlashAppDownloaded(activity.context);
                    Message msg = activity.handler.obtainMessage(2);
                    activity.handler.sendMessage(msg);
                }
            }
            // Writes back the same status that was read above; it is reached for any status,
            // including those that sent no message.
            AppPreferences.setActivityStatus(activity.context, activity.flashStatus);
        } else if ("com.calvilor.recovery.flash.fail".equals(action)) {
            int result = intent.getIntExtra("com.calvilor.recovery.intent.result", -1);
            // Result 1 or 4 shows the root panel and saves 1147, so a later onFinish redraws that
            // panel. Results 2 and 3 show the error panel and leave the status unchanged. Other
            // values, including the default of -1, do nothing.
            switch (result) {
                case 1:
                case 4: {
                    activity.showAppRootDiv();
                    StatService.onEvent(activity.context, "Flash local failed",
                            Util.readBuildProperty("ro.product.model") + " - root failed");
					activity.flashStatus = 1147;
                    AppPreferences.setActivityStatus(activity.context, activity.flashStatus);
                    break;
            }
                case 2:
                case 3: {
                    activity.showFlashErrDiv();
                    StatService.onEvent(activity.context, "Flash local failed",
                            Util.readBuildProperty("ro.product.model") + " - unknown error");
                    break;
                }
                default: {
                    break;
                } 
            }
            // Returning here skips onFinish, which would otherwise replace the panel that was just
            // chosen.
            return;
        } else if ("com.calvilor.recovery.reboot.fail".equals(action)) {
            int result = intent.getIntExtra("com.calvilor.recovery.intent.result", -1);
            // Mirrors the flash-fail branch, but saves 1148 and shows the reboot error panel.
            // Results 2 and 3 are not logged.
            switch (result) {
                case 1: {
                    activity.showAppRootDiv();
                    StatService.onEvent(activity.context, "Flash local failed",
                            Util.readBuildProperty("ro.product.model") + " - root failed");
                    activity.flashStatus = 1148;
                    AppPreferences.setActivityStatus(activity.context, activity.flashStatus);
                    break;
                }
                case 2: 
                case 3: {
                    activity.showRebootErrDiv();
                    break;
                }
                default: {
                    break;
                } 
            }
            return;
        } else if ("com.calvilor.recovery.flash.success".equals(action)) {
            AppPreferences.setPackageFromLocal(activity.context, false);
            // Saving 1150 and setting flashSucceeded together make the back key exit straight away
            // instead of asking to cancel.
            activity.flashStatus = 1150;
            AppPreferences.setActivityStatus(activity.context, activity.flashStatus);
            activity.setFlashSucceeded();
            StatService.onEvent(activity.context, "Flash local succeed", 
                    Util.readBuildProperty("ro.product.model"));
            // Detect whether "flash" is installed or not.
            if (!activity.isAppInstalled("com.baidu.rom.flash")) {
                // Sent only when the flash helper cannot be launched. isAppInstalled may also
                // write an SD card or network message into the phone-root text as a side effect.
                Message newMsg = activity.handler.obtainMessage(1);
                activity.handler.sendMessage(newMsg);
            }
            activity.showRebootConfirm();
            return;
        }
        // Reached after speed, progress and successful download-complete broadcasts, and for any
        // action not matched above.
        activity.onFinish();
    }

}
