/*
 * Opens DeleteRecoveryActivity from the settings screen once external storage is ready and the
 * workspace directory exists, checked in that order. A failed check instead shows a 2000 ms bottom
 * toast kept in the activity's toast field.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.CustomToast;

import java.io.File;

final class DeleteRecoveryClickListener implements View.OnClickListener {
    final SettingActivity activity;
    
    DeleteRecoveryClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The workspace path is read on every click, so a directory just chosen through
        // ChangeDirActivity is checked at once.
        File cwdir = new File(AppPreferences.getCurrentWorkspace(this.activity));
        if (!Util.isExternalStorageReady()) {
            this.activity.toast = CustomToast.makeText(this.activity, this.activity.getString(R.string.toast_sdcard_err_used_as_udisk), 2000, Gravity.BOTTOM);
            this.activity.toast.show();
        } else if (!cwdir.exists()) {
            this.activity.toast = CustomToast.makeText(this.activity, this.activity.getString(R.string.toast_sdcard_err_cannot_find), 2000, Gravity.BOTTOM);
            this.activity.toast.show();
        } else {
            Intent delRecIntent = new Intent(this.activity, DeleteRecoveryActivity.class);
            this.activity.startActivity(delRecIntent);
        }
    }
}
