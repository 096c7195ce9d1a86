/*
 * Opens ChangeDirActivity from the settings screen to choose the workspace directory, but only
 * while external storage is ready. Otherwise it shows a 2000 ms bottom toast and keeps it in the
 * activity's toast field.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.CustomToast;

final class ChangeDirClickListener implements View.OnClickListener {
	final SettingActivity activity;
	
	ChangeDirClickListener(SettingActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		if (!Util.isExternalStorageReady()) {
			this.activity.toast = CustomToast.makeText(this.activity, this.activity.getString(R.string.toast_sdcard_err_used_as_udisk), 2000, Gravity.BOTTOM);
			this.activity.toast.show();
		} else {
			Intent cdIntent = new Intent(this.activity, ChangeDirActivity.class);
			this.activity.startActivity(cdIntent);
		}
	}

}
