/*
 * Detaches the toast's current view when run; CustomToast posts it for both the timed hide and
 * cancel.
 */
package com.calvilor.recovery.widget;

final class ToastHideRunnable implements Runnable {
    final CustomToast toast;

    ToastHideRunnable(CustomToast toast) {
        super();
        this.toast = toast;
    }

    public final void run() {
        toast.removeCurrentView();
    }
}
