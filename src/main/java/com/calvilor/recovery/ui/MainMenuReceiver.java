/*
 * Broadcast receiver for the main menu that forwards each intent to the activity's currentView.
 * The intent is dropped when the context or intent is null or when no view is set.
 */
package com.calvilor.recovery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MainMenuReceiver extends BroadcastReceiver {
    final MainMenuActivity activity;

    public MainMenuReceiver(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            if (activity.currentView != null) {
                activity.currentView.onIntent(intent);
                return;
            }
        }
    }
}
