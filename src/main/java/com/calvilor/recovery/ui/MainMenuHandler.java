/*
 * Receives message 1, which MainMenuWorkerThread sends after its delay, and calls onFinish on the
 * main menu only while the activity's started field is still zero.
 */
package com.calvilor.recovery.ui;

import android.os.Handler;
import android.os.Message;

final class MainMenuHandler extends Handler {
    final MainMenuActivity activity;

    MainMenuHandler(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                if (activity.started == 0) {
                    activity.onFinish();
                }
                break;
        }
    }
}
