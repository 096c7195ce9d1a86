/*
 * Hook a screen calls when its step is done.
 */
package com.calvilor.recovery.ui.keys;

public interface FinishCallback {
    public void onFinish();
}
