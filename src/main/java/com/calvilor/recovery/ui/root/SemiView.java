/*
 * Base for screens that swap their content into a shared container. Subclasses override onShow to
 * build their page and onIntent to react to broadcasts, and they use the stored activity,
 * application context, finish callback and ActivityStatusHolder reporter.
 */
package com.calvilor.recovery.ui.root;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calvilor.recovery.ui.keys.FinishCallback;
import com.calvilor.recovery.utils.ActivityStatusHolder;

public class SemiView {
    protected Activity activity;
    protected LinearLayout container;
    protected LinearLayout contentView;
    protected FinishCallback callback;
    protected ActivityStatusHolder reporter;
    protected Context context;

    public SemiView(Activity a, LinearLayout c, FinishCallback n) {
        activity = a;
        container = c;
        context = activity.getApplicationContext();
        callback = n;
        reporter = ActivityStatusHolder.getInstance(context);
    }

    /* override to do something */
    public void onShow() {
    }

    protected final void inflateLayout(int layout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = (LinearLayout) inflater.inflate(layout, null);
        // Index 0 is kept and only the child at index 1 is replaced. For example, [header, old]
        // becomes [header, new], while a container with one child just gains the new view.
        View currentChild = container.getChildAt(1);
        if (currentChild != null) {
            container.removeView(currentChild);
        }
        container.addView(contentView);
    }

    /**
     * If you set a broadcast, please override this method to catch
     * specified intents as you like.
     */
    public void onIntent(Intent intent) {
    }
}
