/*
 * Handles a click on the settings screen by calling finishAll on the singleton ApplicationManager;
 * the held activity is not used.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class AppExitClickListener implements View.OnClickListener {
    final SettingActivity activity;

    AppExitClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ApplicationManager.getInstance().finishAll();
    }
}
