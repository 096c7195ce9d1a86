/*
 * Flips the settings screen's delete-recovery checkbox on each click; saving the new value is left
 * to whatever checked-change listener the box has.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class ToggleCheckClickListener implements View.OnClickListener {
	final SettingActivity activity;
	
	ToggleCheckClickListener(SettingActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		if (this.activity.deleteRecoveryCheckBox.isChecked()) {
			this.activity.deleteRecoveryCheckBox.setChecked(false);
		} else {
			this.activity.deleteRecoveryCheckBox.setChecked(true);
		}
	}

}
