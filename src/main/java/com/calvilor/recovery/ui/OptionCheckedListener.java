/*
 * Persists the delete-when-succeed setting each time the checkbox changes, reading the state from
 * the activity's deleteRecoveryCheckBox instead of the isChecked argument.
 */
package com.calvilor.recovery.ui;

import android.widget.CompoundButton;

import com.calvilor.recovery.utils.AppPreferences;

final class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SettingActivity activity;
	
	OptionCheckedListener(SettingActivity a) {
		this.activity = a;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppPreferences.setDeleteWhenSucceed(this.activity, this.activity.deleteRecoveryCheckBox.isChecked());
	}

}
