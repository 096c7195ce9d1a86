/*
 * Screen that waits while root access is tested. onShow first requires a su binary (status 1003 if
 * there is none). It then either skips the check (status 1005) or shows a loading animation and
 * starts a RootJudgeThread. The thread's result comes back as a broadcast handled in onIntent:
 * status 1004 when root is granted, 1005 when it is not, and then the screen finishes.
 */
package com.calvilor.recovery.ui.root;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.ui.keys.FinishCallback;
import com.calvilor.recovery.utils.RootChecker;
import com.calvilor.recovery.utils.Util;

public final class ApplyRootScreen extends SemiView {

    private ImageView pictureView;
    private TextView waitText;
    /**
     * Static so that at most one live check exists, even when onShow runs again or a new screen
     * instance is made; it is cleared when the result arrives.
     */
    private static RootJudgeThread judgeThread;
    /**
     * Volatile, so a value written through setSkipJudge on one thread is seen by any thread that
     * reads it.
     */
    private static volatile boolean skipJudge = false;

    public ApplyRootScreen(Activity a, LinearLayout c, FinishCallback n) {
        super(a, c, n);
    }

    public static void setSkipJudge(boolean skip) {
        skipJudge = skip;
    }

    @Override
    public void onShow() {
        inflateLayout(R.layout.apply_for_root_semiview);
        pictureView = (ImageView) activity
                .findViewById(R.id.apply_for_root_picture);
        waitText = (TextView) activity.findViewById(R.id.please_wait);
        if (!RootChecker.hasSuBinary()) {
            reporter.setStatus(1003);
            StatService.onEvent(context, "Phone not root", Util.readBuildProperty("ro.product.model"));
            callback.onFinish();
            return;
        }
        if (!skipJudge) {
            Util.startLoadingAnimation(context, pictureView);
            waitText.setText(context.getString(R.string.getapproot_please_wait));
            if (judgeThread == null) {
                judgeThread = new RootJudgeThread(this);
                judgeThread.start();
            } else {
                // A finished thread cannot be restarted, so a new one is created. A live thread is
                // left running, and its broadcast will finish the screen.
                if (!judgeThread.isAlive()) {
                    judgeThread = new RootJudgeThread(this);
                    judgeThread.start();
                }
            }
        } else {
            reporter.setStatus(1005);
            callback.onFinish();
        }
    }

    @Override
    public void onIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null && "com.calvilor.recovery.judge.app.root.result".equals(action)) {
            boolean result = intent.getBooleanExtra(
                    "com.calvilor.recovery.intent.result", false);
            if (!result) {
                StatService.onEvent(context, "Permission not given", Util.readBuildProperty("ro.product.model"));
            }
            reporter.setStatus(result ? 1004 : 1005);
            judgeThread = null;
            callback.onFinish();
        }
    }
}
