package com.calvilor.recovery.widget;

final class ToastHideRunnable implements Runnable {
    final CustomToast toast;

    ToastHideRunnable(CustomToast customtoast) {
        super();
        toast = customtoast;
    }

    public final void run() {
        // Does nothing if no view is currently shown.
        toast.removeCurrentView();
    }
}
