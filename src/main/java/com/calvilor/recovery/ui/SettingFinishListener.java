/*
 * Closes the settings screen with finish when the bound view is clicked; the view argument is
 * ignored.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class SettingFinishListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingFinishListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
