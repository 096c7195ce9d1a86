/*
 * Answers a click on the settings screen's help entry by showing a short toast, logging a Help
 * analytics event with an empty label, and starting HelpActivity.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.widget.CustomToast;

final class HelpClickListener implements View.OnClickListener {
    final SettingActivity activity;

    HelpClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // This toast uses the application context and the default position, not the bottom gravity
        // used elsewhere.
        CustomToast progressToast = CustomToast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.toast_get_help_info), 2000);
        progressToast.show();
        StatService.onEvent(this.activity, "Help", "");

        Intent intent = new Intent(this.activity.getApplicationContext(), HelpActivity.class);
        this.activity.startActivity(intent);
    }
}
