/*
 * Attaches the toast's next view to the WindowManager when run, after detaching the view shown
 * before and copying gravity, offsets and margins into the window params.
 */
package com.calvilor.recovery.widget;

final class ToastShowRunnable implements Runnable {
    final CustomToast toast;

    ToastShowRunnable(CustomToast toast) {
        super();
        this.toast = toast;
    }

    public final void run() {
        int i;
        // If the next view is already current, the run does nothing, so a repeated show of the
        // same toast adds no second window.
        if (toast.currentView != toast.nextView) {
            toast.removeCurrentView();
            toast.currentView = toast.nextView;
            i = toast.gravity;
            toast.params.gravity = i;
            if ((i & 7) == 7) {
                toast.params.horizontalWeight = 1.0F;
            }
            if ((i & 112) == 112) {
                toast.params.verticalWeight = 1.0F;
            }
            toast.params.x = toast.xOffset;
            toast.params.y = toast.yOffset;
            toast.params.verticalMargin = toast.verticalMargin;
            toast.params.horizontalMargin = toast.horizontalMargin;
            if (toast.currentView.getParent() != null) {
                toast.windowManager.removeView(toast.currentView);
            }
            toast.windowManager.addView(toast.currentView, toast.params);
        }
    }
}
