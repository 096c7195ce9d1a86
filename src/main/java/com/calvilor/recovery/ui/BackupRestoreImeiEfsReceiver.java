/*
 * Receives the backup and restore result broadcasts for the activity and turns each one into UI
 * changes and one statistics event. Every handled action cancels the activity's current
 * progressToast and enables backupImeiItem and restoreImeiItem again. It then either shows a new
 * toast, which is stored back into progressToast, or, for root failures, sends what = 3 to the
 * activity's handler. The event name comes from a three-way choice repeated in every branch:
 * AppPreferences.isSupportMtkImei first, then isSupportSamsungEfs, then a fallback. The activity
 * fields are read at each broadcast, so they must be set before the receiver is registered.
 */
package com.calvilor.recovery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.update.RecoveryInfo;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.CustomToast;

/**
 * Application Event Receiver.
 *
 *	广播事件接收器，接收备份/恢复结果的广播事件，
 *	同时根据事件状态对界面进行更新
 */
public class BackupRestoreImeiEfsReceiver extends BroadcastReceiver {
	
	/** 主父窗口，即BackupRestoreImeiEfsActivity活动对象 */
	final BackupRestoreImeiEfsActivity activity;
	
	/**
	 * The activity reference lets the receiver reach its items, toast, handler and application
	 * context.
	 */
	public BackupRestoreImeiEfsReceiver(BackupRestoreImeiEfsActivity _activity) {
		super();
		// The reference is kept for the receiver's whole life and nothing here clears it, so every
		// broadcast touches the same activity's fields.
		activity = _activity;
	}
	
	/**
	 * Only four actions are acted on. The two fail actions branch on the result code extra, while
	 * the two success actions ignore extras and always show a toast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast with a null context or intent is ignored.
		if ((context == null) || (intent == null)) {
			return;
		}
		
		/* 获取事件的动作类型 */
		String action = intent.getAction();

		// A missing action is ignored. Actions other than the four registered ones fall through
		// every branch and change nothing.
		if (action == null) {
			return;
		} else if ("com.calvilor.recovery.backup.fail".equals(action)) {
			/* 备份失败 */
			if (activity.progressToast != null) {
				// Because the cancel comes before anything else, a progress toast never stays on
				// screen over the result, whatever the code is.
				activity.progressToast.cancel();
			}
	        // Both items are enabled before the code is checked, so even root failures, which
	        // return early, leave them usable.
	        activity.backupImeiItem.setEnabled(true);
	        activity.restoreImeiItem.setEnabled(true);
			
			// The result defaults to -1 when the extra is absent. -1 or any other unlisted code
			// matches no case, so only the toast cancel and the re-enable happen.
			int flashResult = intent.getIntExtra("com.calvilor.recovery.intent.result", -1);
			/* 根据返回的错误码进行不同的处理 */
			switch(flashResult) {
			case 1:
			case 4: /* 权限问题导致的失败 */
				// Codes 1 and 4 show no toast here and hand off to the activity handler with what
				// = 3. The return skips the rest of onReceive.
				Message rootFailedMessage = activity.handler.obtainMessage(3);
				// Only what is set on the message. The reaction to 3 is up to the activity's
				// handler, and no toast is shown from here for these codes.
				activity.handler.sendMessage(rootFailedMessage);

				// isSupportMtkImei is checked before isSupportSamsungEfs, so a device reporting
				// both is counted under the IMEI event. The label is the product model followed by
				// the outcome text.
				if(AppPreferences.isSupportMtkImei(activity.appContext)) {
					StatService.onEvent(activity.appContext, "Backup imei failed", Util.readBuildProperty("ro.product.model") + " - root failed");
				} else if (AppPreferences.isSupportSamsungEfs(activity.appContext)) {
					StatService.onEvent(activity.appContext, "Backup efs failed", Util.readBuildProperty("ro.product.model") + " - root failed");
				} else {
					StatService.onEvent(activity.appContext, "Backup other imei failed", Util.readBuildProperty("ro.product.model") + " - root failed");
				}
				// Returning instead of breaking has the same effect, since nothing follows the if
				// chain.
				return;
			case 2: /* 未知错误*/
			case 3: /* 未知错误*/
				// The new toast is stored in progressToast so that the next showProgress or result
				// broadcast can cancel it.
				activity.progressToast = CustomToast.makeText(activity.appContext,
						activity.appContext.getString(R.string.toast_backup_unknown_err),
						3500, Gravity.BOTTOM);
				activity.progressToast.show();
				// The label ends in " - unknown error" for both codes, so statistics for codes 2
				// and 3 cannot be told apart.
				if (AppPreferences.isSupportMtkImei(activity.appContext)) {
					StatService.onEvent(activity.appContext, "Backup imei failed", Util.readBuildProperty("ro.product.model") + " - unknown error");
				} else if (AppPreferences.isSupportSamsungEfs(activity.appContext)) {
					StatService.onEvent(activity.appContext, "Backup efs failed", Util.readBuildProperty("ro.product.model") + " - unknown error");
				} else {
					StatService.onEvent(activity.appContext, "Backup other imei failed", Util.readBuildProperty("ro.product.model") + " - unknown error");
				}
				break;
			}
		} else if ("com.calvilor.recovery.flash.fail".equals(action)) {
			/* 恢复失败 */
			if (activity.progressToast != null) {
				// The restore failure branch mirrors the backup one step for step. Only the toast
				// string and the event names, which start with Restore, differ.
				activity.progressToast.cancel();
			}
	        activity.backupImeiItem.setEnabled(true);
	        activity.restoreImeiItem.setEnabled(true);
			
			int flashResult = intent.getIntExtra("com.calvilor.recovery.intent.result", -1);
			/* 根据返回的错误码进行不同的处理 */
			switch(flashResult) {
			case 1:
			case 4: /* 权限问题导致的失败 */
				// As in the backup branch, codes 1 and 4 both become handler message 3, so both
				// kinds of root failure look the same to the activity.
				Message rootFailedMessage = activity.handler.obtainMessage(3);
				activity.handler.sendMessage(rootFailedMessage);

				if(AppPreferences.isSupportMtkImei(activity.appContext)) {
					StatService.onEvent(activity.appContext, "Restore imei failed", Util.readBuildProperty("ro.product.model") + " - root failed");
				} else if (AppPreferences.isSupportSamsungEfs(activity.appContext)) {
					StatService.onEvent(activity.appContext, "Restore efs failed", Util.readBuildProperty("ro.product.model") + " - root failed");
				} else {
					StatService.onEvent(activity.appContext, "Restore other imei failed", Util.readBuildProperty("ro.product.model") + " - root failed");
				}
				return;
			case 2: /* 未知错误*/
			case 3: /* 未知错误*/
				// The restore unknown-error toast replaces the field in the same way, so a later
				// broadcast can cancel it.
				activity.progressToast = CustomToast.makeText(activity.appContext,
						activity.appContext.getString(R.string.toast_restore_unknown_err),
						3500, Gravity.BOTTOM);
				activity.progressToast.show();
				if(AppPreferences.isSupportMtkImei(activity.appContext)) {
					StatService.onEvent(activity.appContext, "Restore imei failed", Util.readBuildProperty("ro.product.model") + " - unknown error");
				} else if (AppPreferences.isSupportSamsungEfs(activity.appContext)) {
					StatService.onEvent(activity.appContext, "Restore efs failed", Util.readBuildProperty("ro.product.model") + " - unknown error");
				} else {
					StatService.onEvent(activity.appContext, "Restore other imei failed", Util.readBuildProperty("ro.product.model") + " - unknown error");
				}
				break;
			}
		} else if ("com.calvilor.recovery.backup.success".equals(action)) {
			/* 备份成功 */
			if (activity.progressToast != null) {
				activity.progressToast.cancel();
			}
	        activity.backupImeiItem.setEnabled(true);
	        activity.restoreImeiItem.setEnabled(true);
			// The success toast replaces the progress toast in the same field. This keeps the
			// field pointing at whatever is currently shown.
			activity.progressToast = CustomToast.makeText(activity.appContext,
					activity.appContext.getString(R.string.toast_backup_success_toast),
					3500, Gravity.BOTTOM);
			activity.progressToast.show();
			// Success events carry no outcome text in the label. Beyond the model, only the string
			// appended from getBackupImeiCmd varies.
			if (AppPreferences.isSupportMtkImei(activity.appContext)) {
				// The label is the product model immediately followed by the text from
				// RecoveryInfo.getBackupImeiCmd, with no separator between them.
				StatService.onEvent(activity.appContext, "Backup imei succeed", Util.readBuildProperty("ro.product.model") + RecoveryInfo.getBackupImeiCmd(activity.appContext));
			} else if (AppPreferences.isSupportSamsungEfs(activity.appContext)) {
				StatService.onEvent(activity.appContext, "Backup efs succeed", Util.readBuildProperty("ro.product.model") + RecoveryInfo.getBackupImeiCmd(activity.appContext));
			} else {
				StatService.onEvent(activity.appContext, "Backup other imei succeed", Util.readBuildProperty("ro.product.model") + RecoveryInfo.getBackupImeiCmd(activity.appContext));
			}
		} else if ("com.calvilor.recovery.flash.success".equals(action)) {
			/* 恢复成功 */
			if (activity.progressToast != null) {
				// Like backup success, this branch has no result code to check, so every
				// flash.success broadcast shows the same toast.
				activity.progressToast.cancel();
			}
	        activity.backupImeiItem.setEnabled(true);
	        activity.restoreImeiItem.setEnabled(true);
			activity.progressToast = CustomToast.makeText(activity.appContext,
					activity.appContext.getString(R.string.toast_restore_success_toast),
					3500, Gravity.BOTTOM);
			activity.progressToast.show();
			if (AppPreferences.isSupportMtkImei(activity.appContext)) {
				// The label is built exactly as in the backup success branch, from the model and
				// getBackupImeiCmd.
				StatService.onEvent(activity.appContext, "Restore imei succeed", Util.readBuildProperty("ro.product.model") + RecoveryInfo.getBackupImeiCmd(activity.appContext));
			} else if (AppPreferences.isSupportSamsungEfs(activity.appContext)) {
				StatService.onEvent(activity.appContext, "Restore efs succeed", Util.readBuildProperty("ro.product.model") + RecoveryInfo.getBackupImeiCmd(activity.appContext));
			} else {
				StatService.onEvent(activity.appContext, "Restore other imei succeed", Util.readBuildProperty("ro.product.model") + RecoveryInfo.getBackupImeiCmd(activity.appContext));
			}
		}
	}

}
