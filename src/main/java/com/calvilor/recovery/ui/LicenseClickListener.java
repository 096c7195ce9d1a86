/*
 * License link handler on the about screen. It logs a StatService event and opens
 * UserAgreementActivity on top of the about screen.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;

final class LicenseClickListener implements View.OnClickListener {
    final AboutActivity activity;

    LicenseClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        StatService.onEvent(activity.getApplicationContext(), "License", "");
        // The intent is built with the application context but started from the activity, so no
        // NEW_TASK flag is needed.
        Intent intent = new Intent(activity.getApplicationContext(), com.calvilor.recovery.ui.UserAgreementActivity.class);
        activity.startActivity(intent);
    }
}
