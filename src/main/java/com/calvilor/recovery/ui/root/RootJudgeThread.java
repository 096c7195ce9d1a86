/*
 * Background root check: after a 2000 ms pause it calls RootChecker.isRooted and broadcasts the
 * boolean with the judge result action, which ApplyRootScreen.onIntent handles.
 */
package com.calvilor.recovery.ui.root;

import android.content.Intent;

import com.calvilor.recovery.utils.RootChecker;

final class RootJudgeThread extends Thread {

    private final ApplyRootScreen screen;

    RootJudgeThread(ApplyRootScreen s) {
        screen = s;
    }

    @Override
    public void run() {
        // wait a moment before checking root access
        try {Thread.sleep(2000);} catch(Exception e){}
        // Sleep failures are swallowed, so an interrupt only shortens the wait.
        boolean result = RootChecker.isRooted();
        final Intent intent = new Intent("com.calvilor.recovery.judge.app.root.result");
        intent.putExtra("com.calvilor.recovery.intent.result", result);
        screen.context.sendBroadcast(intent);
    }
}
