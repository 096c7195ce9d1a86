/*
 * Shows a toast-like window by adding an inflated view straight to the WindowManager. makeText
 * builds the view and sets gravity and duration. show posts ToastShowRunnable to attach the view
 * and, for a positive duration, ToastHideRunnable to detach it that many milliseconds later, while
 * cancel posts only the hide. Both runnables work on the package-visible fields, with currentView
 * holding whatever is attached.
 */
package com.calvilor.recovery.widget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilor.recovery.R;

/**
 * This class is used to show Custom toast
 */
public final class CustomToast {
    private final Runnable showRunnable;
    /**
     * Bound to the Looper of the creating thread, which must have one; the show and hide runnables
     * run there.
     */
    private final Handler handler = new Handler();
    View currentView;
    View nextView;
    /**
     * Milliseconds before the automatic hide; zero or less means the toast stays until cancel is
     * called.
     */
    private int duration = 2000;
    WindowManager windowManager;
    final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    int gravity = Gravity.CENTER;
    float horizontalMargin;
    float verticalMargin;
    int xOffset;
    int yOffset;
    private final Runnable hideRunnable;

    private CustomToast(Context context) {
        showRunnable = new ToastShowRunnable(this);
        hideRunnable = new ToastHideRunnable(this);

        params.height = -2;
        params.width = -2;

        params.flags = 152;

        params.format = -3;

        params.windowAnimations = android.R.style.Animation_Toast;

        params.type = 2005;

        params.setTitle("Toast");

        windowManager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
    }

    public static CustomToast makeText(Context context, CharSequence text, int i) {
        CustomToast toast = new CustomToast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast, null);

        final ImageView img = (ImageView) view.findViewById(R.id.toast_picture);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        img.startAnimation((AnimationSet) anim);
        TextView textview = (TextView) view.findViewById(R.id.toast_text);
        textview.setText(text);
        toast.nextView = view;
        toast.setGravity(Gravity.CENTER_VERTICAL, 0);
        // The third argument is used as milliseconds: 2000 hides the toast two seconds after show.
        toast.duration = i;
        return toast;
    }

    public static CustomToast makeText(Context context, CharSequence text, int i, int gravity) {
        CustomToast toast = new CustomToast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast, null);

        final ImageView img = (ImageView) view.findViewById(R.id.toast_picture);
        img.setVisibility(View.GONE);
        TextView textview = (TextView) view.findViewById(R.id.toast_text);
        textview.setText(text);
        toast.nextView = view;
        toast.setGravity(gravity, Gravity.BOTTOM);
        toast.duration = i;
        return toast;
    }

    /**
     * The horizontal offset is always reset to 0; only the vertical offset comes from the caller.
     */
    private void setGravity(int gravity, int y) {
        this.gravity = gravity;
        xOffset = 0;
        yOffset = y;
    }

    /**
     * Clearing the field lets a later show attach nextView again, because ToastShowRunnable only
     * acts when currentView differs from it.
     */
    final void removeCurrentView() {
        if (currentView != null) {
            if (currentView.getParent() != null) {
                windowManager.removeView(currentView);
            }
            currentView = null;
        }
    }

    public final void show() {
        handler.post(showRunnable);
        if (duration > 0) {
            handler.postDelayed(hideRunnable, duration);
        }
    }

    /**
     * Posted on the same handler as show, so a pending show runs first and is then undone.
     */
    public final void cancel() {
        handler.post(hideRunnable);
    }
}
