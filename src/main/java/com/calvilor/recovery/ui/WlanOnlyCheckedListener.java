/*
 * Saves the Wi-Fi-only download setting whenever the settings checkbox changes, reading the
 * activity's wifiOnlyCheckBox rather than the isChecked argument.
 */
package com.calvilor.recovery.ui;

import android.widget.CompoundButton;

import com.calvilor.recovery.utils.AppPreferences;

final class WlanOnlyCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SettingActivity activity;
	
	WlanOnlyCheckedListener(SettingActivity a) {
		this.activity = a;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		AppPreferences.setWifiOnlyDownload(this.activity, this.activity.wifiOnlyCheckBox.isChecked());
	}

}
