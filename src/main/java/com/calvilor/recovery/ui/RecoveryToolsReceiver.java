/*
 * Three actions are handled; any other action, like a missing one, leaves the activity untouched.
 * State is shared only through the activity: the static RecoveryToolsActivity.enableItems, its
 * handler, its appContext and its progressToast field. Each toast branch overwrites progressToast
 * with the new toast. Result codes reach the switch statements through one local, errNo, which
 * every branch reuses.
 */
package com.calvilor.recovery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.update.RecoveryInfo;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.CustomToast;

/**
 * Turns FlashService result broadcasts into UI updates. Every handled action first enables the
 * tool items again, then shows a toast or sends message 3 to the activity's handler, and logs a
 * statistics event.
 */
public class RecoveryToolsReceiver extends BroadcastReceiver {
    /**
     * The reference is kept for the receiver's lifetime, and every branch dereferences it, so it
     * must not be null.
     */
    final RecoveryToolsActivity activity;
    
    public RecoveryToolsReceiver(RecoveryToolsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Broadcasts with no context, intent or action are ignored.
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        
        // errNo starts at 0 but is always overwritten before use, by getIntExtra with a default of
        // -1.
        int errNo = 0;

        if ("com.calvilor.recovery.backup.fail".equals(action)) {
            // Enabling comes before the code switch, so even a root failure sent to the handler
            // leaves the items enabled.
            RecoveryToolsActivity.enableItems(activity);
            // A missing result extra gives -1, which matches no case, so only the tool items are
            // enabled again.
            errNo = intent.getIntExtra("com.calvilor.recovery.intent.result", -1);
            switch (errNo) {
            // Codes 1 and 4 go to the handler and are logged as root failures. Codes 2 and 3 show
            // a 3500 ms toast and are logged as unknown errors.
            case 1:
            case 4:
                Message rootMsg = activity.handler
                        .obtainMessage(3);
                // The message carries only what = 3; handling of the root failure itself is left
                // to the activity's handler.
                activity.handler.sendMessage(rootMsg);
                StatService.onEvent(activity.appContext,
                        "Backup recovery failed", Util
                                .readBuildProperty("ro.product.model")
                                + " - root failed");
                break;
            case 2:
            case 3:
                // Every toast in this receiver uses a duration of 3500 and bottom gravity.
                activity.progressToast = CustomToast.makeText(
                        activity.appContext, activity.appContext
                                .getString(R.string.toast_backup_unknown_err),
                        3500, Gravity.BOTTOM);
                activity.progressToast.show();
                StatService.onEvent(activity.appContext,
                        "Backup recovery failed", Util
                                .readBuildProperty("ro.product.model")
                                + " - unknown error");
                break;
            default:
                break;
            }
        } else if ("com.calvilor.recovery.reboot.fail".equals(action)) {
            RecoveryToolsActivity.enableItems(activity);
            // As in the backup branch, a missing result gives -1, and only the enableItems call
            // takes effect.
            errNo = intent.getIntExtra("com.calvilor.recovery.intent.result", -1);
            switch (errNo) {
            // For reboot, only code 1 counts as a root failure, and it is logged under the same
            // "Backup recovery failed" event name. Codes 2 and 3 show a toast with no statistics
            // event.
            case 1:
                Message rootMsg = activity.handler
                        .obtainMessage(3);
                activity.handler.sendMessage(rootMsg);
                StatService.onEvent(activity.appContext,
                        "Backup recovery failed", Util
                                .readBuildProperty("ro.product.model")
                                + " - root failed");
                break;
            case 2:
            case 3:
                activity.progressToast = CustomToast.makeText(
                        activity.appContext, activity.appContext
                                .getString(R.string.toast_reboot_recovery_unknown_err),
                        3500, Gravity.BOTTOM);
                activity.progressToast.show();
                break;
            default:
                break;
            }
        } else if ("com.calvilor.recovery.backup.success".equals(action)) {
            // Backup success checks no result code, so every such broadcast shows the success
            // toast and logs one event.
            RecoveryToolsActivity.enableItems(activity);
            activity.progressToast = CustomToast.makeText(activity.appContext,
                    activity.appContext.getString(R.string.toast_backup_success_toast), 
                    3500, Gravity.BOTTOM);
            activity.progressToast.show();
            // The event label is the model name followed directly by the backup command, with no
            // separator.
            StatService.onEvent(activity.appContext, "Backup recovery succeed",
                    Util.readBuildProperty("ro.product.model")
                            + RecoveryInfo.getBackupCmd(activity.appContext));
        }
    }

}
