/*
 * Handles every button of the download and flash screen by view id. Most branches read or change
 * activity.status and store it with AppPreferences, then set canUpdateUI and call updateUI so the
 * screen follows the stored state. Other branches open the cancel dialogs, toggle pause, or start
 * the install or reboot services.
 */
package com.calvilor.recovery.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;

final class DownloadButtonListener implements View.OnClickListener {
	final DownloadingRecoveryActivity activity;

	DownloadButtonListener(DownloadingRecoveryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry_download:
			// 重试时，先清除错误标志
			AppPreferences.setHasError(activity.context, false);
			// Status is reloaded from preferences, because the stored value decides how the retry
			// resumes.
			activity.status = AppPreferences.getActivityStatus(activity.context);
			activity.uiBlocked = false;
			boolean unpause;
			// 1124 and 1126 both become 1124 and keep the pause state. 1138 and 1140 become 1138
			// and unpause. Any other status except 1150 also unpauses.
			switch (activity.status) {
			case 1124:
			case 1126:
				activity.status = 1124;
				unpause = false;
				break;
			case 1138:
			case 1140:
				activity.status = 1138;
				unpause = true;
				break;
			// This branch returns, so its status is neither stored again nor passed to updateUI.
			case 1150:
				// 合法性检查通过则直接开始刷机，否则阻塞界面；不再更新界面
				if (activity.validateDownloadState()) {
					DownloadingRecoveryActivity.showFlashingRecovery(activity);
					activity.startInstallService();
				} else {
					activity.uiBlocked = true;
				}
				return;
			default:
				unpause = true;
				break;
			}
			// 恢复为非暂停状态
			if (unpause) {
				activity.pauseButton.setText(R.string.pause_download);
				activity.paused = false;
				AppPreferences.setContinueDownload(activity.context, activity.paused);
			}
			// The branch enables UI updates and stores the status before updateUI, so the refresh
			// reads the new state.
			activity.canUpdateUI = true;
			AppPreferences.setActivityStatus(activity.context, activity.status);
			activity.updateUI();
			break;
		case R.id.cancel_flash_phone:
		case R.id.cancel:
			// 取消下载|取消刷机流程：弹出提示框，确认后退出
			activity.createCancelDownloadDialog().show();
			break;
		case R.id.verify_digest_err_div_cancel_flash_phone:
			activity.createCancelFlashDialog().show();
			break;
		case R.id.go_to_main:
			activity.exitActivity();
			break;
		case R.id.redownload:
			// 重新下载：必要时清除旧文件
			activity.status = AppPreferences.getActivityStatus(activity.context);
			// Only 1126 deletes the old recovery file and moves on to 1138; any other status is
			// kept.
			switch (activity.status) {
			case 1126:
				// 删除文件，重新下载
				Util.deleteFile(Util.getRecoveryFilePath(activity.context));
				activity.status = 1138;
				break;
			default:
				break;
			}
			activity.canUpdateUI = true;
			AppPreferences.setActivityStatus(activity.context, activity.status);
			activity.updateUI();
			break;
		case R.id.pause:
			if (activity.paused) {
				// 如果在暂停状态，则继续后切换为暂停按钮，并发送开始下载Intent
				// 重新开始之前，先检查空间是否足够
				if (!(activity.checkFreeSpace())
						|| !(activity.checkNetworkAvailable())) {
					// 空间不足或网络不可用，提示后退出，等待用户重试或取消
					NotificationManager notificationManager = (NotificationManager) activity
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = Util
							.createFailureNotification(activity,null);
					if (null != notification) {
						notification.tickerText = activity.getResources()
								.getString(R.string.download_failed);
						notificationManager.notify("com.calvilor.recovery", 1,
								notification);
					}
					break;
				} else {
					activity.sendDownloadIntent();
					activity.pauseButton.setText(R.string.pause_download);
					activity.paused = false;
				}
			} else {
				// 如果在非暂停状态，则发送暂停Intent
				activity.sendCancelDownloadIntent(true);
				// 暂停后切换为继续按钮
				activity.pauseButton.setText(R.string.continue_download);
				// The speed display is reset at once, since a paused download has no speed.
				activity.downloadSpeedText.setText("0B/s");

				activity.paused = true;
			}
			// Both toggle branches reach this line, so the stored flag always matches the button.
			AppPreferences.setContinueDownload(activity.context, activity.paused);
			break;
		case R.id.cancel_reboot_recovery:
			activity.exitActivity();
			break;
		case R.id.confirm_reboot_recovery:
			// Status 1149 is stored before the reboot service starts, and only when root
			// permission is granted.
			if (DownloadingRecoveryActivity.checkRootPermission(activity)) {
				DownloadingRecoveryActivity.showRestarting(activity);
				// 重启recovery之前，保存状态
				activity.status = 1149;
				AppPreferences.setActivityStatus(activity.context, activity.status);
				DownloadingRecoveryActivity.startRebootRecoveryService(activity);
			}
			break;
		case R.id.flash_recovery_btn:
			DownloadingRecoveryActivity.showFlashingRecovery(activity);
			// 开始刷机的Service
			activity.startInstallService();
			// UI updates stop while flashing runs; an analytics event records the device model.
			activity.canUpdateUI = false;
			StatService.onEvent(activity.context,
					"Flash dingdong recovery",
					Util.getSystemProperty("ro.product.model"));
			break;
		case R.id.retry_get_root_permission:
			// Uses the in-memory status without reloading it: 1147 retries the install and 1148
			// retries the reboot.
			switch (activity.status) {
			case 1147:
				DownloadingRecoveryActivity.showFlashingRecovery(activity);
				activity.canUpdateUI = false;
				activity.startInstallService();
				break;
			case 1148:
				DownloadingRecoveryActivity.showRestarting(activity);
				activity.canUpdateUI = false;
				DownloadingRecoveryActivity.startRebootRecoveryService(activity);
				break;
			default:
				break;
			}
			break;
		// Both help buttons open or fetch the same root helper app.
		case R.id.app_failed_help:
			DownloadingRecoveryActivity.launchOrDownloadRootApp(activity, "com.calvilor.easyroot");
			break;
		case R.id.root_failed_help:
			DownloadingRecoveryActivity.launchOrDownloadRootApp(activity, "com.calvilor.easyroot");
			break;
		default:
			break;
		}
	}

}
