/*
 * Handles two broadcasts: a notification click, which opens the welcome screen as a launcher-style
 * main task and can also remove the app's notification, and a system date change, which reposts
 * that notification from the stored status. Both paths use the tag "com.calvilor.recovery" and id
 * 1, so a cancel or a repost replaces the same single entry instead of adding another.
 */
package com.calvilor.recovery.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvilor.recovery.ui.WelcomeActivity;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;

public class ExternalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing intent or action ends handling at once, so the equals calls below never run on
        // null.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        if (action.equals("com.calvilor.recovery.notification.clicked")) {
            boolean cancelNotification = intent.getBooleanExtra("com.calvilor.recovery.clean.notification", false);
            Intent i = new Intent(context, WelcomeActivity.class);
            // A receiver's context is not an activity, so the new-task flag is required for
            // startActivity to work from here.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            if (cancelNotification) {
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel("com.calvilor.recovery", 1);
            }
        } else if (action.equals(Intent.ACTION_DATE_CHANGED)) {
            int n = AppPreferences.getNotificationStatus(context);
            // The notification is reposted only when the user keeps it enabled and the stored
            // status is not 1000. A null from the builder leaves the current notification as it
            // is.
            if (AppPreferences.isShowingNotification(context) && 1000 != n) {
                Notification noti = Util.getNotificationForStatus(context);
                if (noti != null) {
                    NotificationManager nm = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.notify("com.calvilor.recovery", 1, noti);
                }
            }
        }
    }
}
