/*
 * Back area of the local flash screen. It reloads flashStatus from AppPreferences, then either
 * closes the screen with result 101 or, during status 1150, asks for confirmation.
 */
package com.calvilor.recovery.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.calvilor.recovery.utils.AppPreferences;

final class LocalBackAreaListener implements View.OnClickListener {

	LocalBackAreaListener(final FlashingLocalRecoveryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.flashStatus = AppPreferences.getActivityStatus(activity.context);
		Log.d(FlashingLocalRecoveryActivity.TAG, "ab_back_area, status: "
				+ activity.flashStatus);
		// The two flags take precedence over the status, so a pending install or a finished flash
		// always closes the screen.
		if (activity.installPending || activity.flashSucceeded) {
			activity.restoreState();
			Intent intent = new Intent();
			activity.setResult(101, intent);
			activity.finish();
		} else {
			// Any status other than 1150 makes the tap a no-op.
			if (activity.flashStatus == 1150) {
				activity.createCancelDialog().show();
			}
		}
	}

	final FlashingLocalRecoveryActivity activity;
}
