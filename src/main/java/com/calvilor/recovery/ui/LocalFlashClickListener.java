/*
 * Routes every clickable view of the local flash screen by its resource ID. It drives the order of
 * work: flash through startInstallService, then confirm reboot once root is available, then retry
 * whichever of those two steps the saved flashStatus shows. Unknown IDs fall through and do
 * nothing.
 */
package com.calvilor.recovery.ui;

import android.util.Log;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;

final class LocalFlashClickListener implements View.OnClickListener {

	LocalFlashClickListener(final FlashingLocalRecoveryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.d(FlashingLocalRecoveryActivity.TAG, "OnClickListener() get ID: "
				+ view.getId());
		Log.d(FlashingLocalRecoveryActivity.TAG, "OnClickListener() status:"
				+ activity.flashStatus);
		switch (view.getId()) {
		case R.id.local_reselect_btn:
		case R.id.local_go_to_selection:
			activity.exitApp();
			break;
		case R.id.local_flash_btn:
			// The pending-root state is cleared before the install service starts, so the new
			// attempt does not inherit it.
			activity.clearRootPending();
			activity.startInstallService();
			activity.hideAllDivs();
			StatService.onEvent(activity.context, "Flash local recovery", "");
			break;
		case R.id.local_confirm_reboot_btn:
			// Nothing happens unless checkRoot is true. Status 1149 is then saved so other
			// components see it.
			if (activity.checkRoot()) {
				activity.startRebootRecoveryService();
				activity.flashStatus = 1149;
				Log.d(FlashingLocalRecoveryActivity.TAG, " set status: "
						+ activity.flashStatus);
				AppPreferences.setActivityStatus(activity.context,
						activity.flashStatus);
				activity.showRebootConfirm();
			}
			break;
		case R.id.local_cancel_reboot_btn:
			activity.exitApp();
			break;
		case R.id.retry_get_root_permission:
			// A retry repeats the failed step: status 1147 reruns the install, 1148 reruns the
			// reboot. Any other status ignores the button.
			switch (activity.flashStatus) {
			case 1147:
				activity.clearRootPending();
				activity.hideAllDivs();
				activity.startInstallService();
				break;
			case 1148:
				activity.startRebootRecoveryService();
				activity.hideAllDivs();
				activity.showRebootConfirm();
				break;
			}
			break;
		case R.id.app_failed_help:
		case R.id.root_failed_help:
			// Both help buttons open the same root app package.
			activity.launchRootApp("com.calvilor.easyroot");
			break;
		}
	}

	final FlashingLocalRecoveryActivity activity;
}
