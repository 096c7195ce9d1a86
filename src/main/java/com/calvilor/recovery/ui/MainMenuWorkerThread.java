/*
 * Background timer for the main menu. It sleeps for the activity's delayMillis, then sends message
 * 1 to the activity's handler, unless it is interrupted while sleeping.
 */
package com.calvilor.recovery.ui;

final class MainMenuWorkerThread extends Thread {
    final MainMenuActivity activity;
    Boolean flag;
    Long next;

    MainMenuWorkerThread(MainMenuActivity activity) {
        this.activity = activity;
        flag = Boolean.valueOf(false);
        next = Long.valueOf(0L);
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(activity.delayMillis);
        } catch (InterruptedException e) {
            return;
        }
        activity.handler.sendEmptyMessage(1);
    }
}
