/*
 * Toggles the settings screen's Wi-Fi-only checkbox when its row is clicked and logs a Wlan only
 * analytics event labelled with the new state.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.baidu.mobstat.StatService;

final class WlanOnlyToggleListener implements View.OnClickListener {
	final SettingActivity activity;
	
	WlanOnlyToggleListener(SettingActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		// The label reports the state after the flip, so an unchecked box logs check.
		if (this.activity.wifiOnlyCheckBox.isChecked()) {
			this.activity.wifiOnlyCheckBox.setChecked(false);
			StatService.onEvent(this.activity.getApplicationContext(), "Wlan only", "uncheck");
		} else {
			this.activity.wifiOnlyCheckBox.setChecked(true);
			StatService.onEvent(this.activity.getApplicationContext(), "Wlan only", "check");
		}
	}

}
