/*
 * Lets the user back up or restore IMEI or EFS data on a rooted device. Each item's click listener
 * opens a file picker, and onActivityResult receives the chosen name or path. It saves that name
 * or path in AppPreferences, starts FlashService with a backup or restore action and shows a long
 * progress toast. Results come back as broadcasts to a receiver that is registered in onResume and
 * unregistered in onDestroy.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.service.FlashService;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.RootChecker;
import com.calvilor.recovery.widget.AppInfoDialog;
import com.calvilor.recovery.widget.CustomToast;

/**
 * 备份恢复 ——  备份恢复IMEI/EFS界面
 *
 */
public class BackupRestoreImeiEfsActivity extends Activity {

	/** 日志操作标识 */
	static final String TAG = BackupRestoreImeiEfsActivity.class.getSimpleName();
	
	/** 上下文 */
	Context appContext = null;
	/** 备份IMEI项视图 */
	View backupImeiItem = null;
	/** 恢复IMEI项视图 */
	View restoreImeiItem = null;

	/** 备份EFS项视图 */
	private View backupEfsItem = null;
	/** 恢复EFS项视图 */
	private View restoreEfsItem = null;
	
	/** Toast进度条 */
	CustomToast progressToast = null;

	/** 广播接收器对象 */
	private BackupRestoreImeiEfsReceiver receiver = null;
		
	/** 消息处理器 */
	Handler handler = new BackupRestoreImeiHandler(this);
	
	/**
	 * 活动启动后第一个被调用的函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 将活动加入到应用管理器中 */
		ApplicationManager.getInstance().addActivity(BackupRestoreImeiEfsActivity.this);
		
		// The application context is used for strings, the toast and the service start, so none of
		// them holds a reference to this activity.
		appContext = this.getApplicationContext();
		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_backup_imei_efs);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar);
		// 设置标题	
		ImageView leftIcon =  (ImageView) findViewById(R.id.ab_back_icon);
		TextView title =  (TextView) findViewById(R.id.ab_title);
		ImageView rightButton =  (ImageView) findViewById(R.id.ab_right_btn);		
		leftIcon.setVisibility(View.VISIBLE);
		findViewById(R.id.ab_back_area).setOnClickListener(new BackupRestoreCloseListener(this));
		title.setText(R.string.backup_restore_imei_efs_title);
		rightButton.setVisibility(View.GONE);
		
		// The ids name MTK for the IMEI items and Samsung for the EFS items; each item gets its
		// own listener, which is constructed with this activity.
		backupImeiItem = findViewById(R.id.subitem_backup_imei_mtk);
		backupImeiItem.setOnClickListener(new BackupImeiClickListener(this));
		restoreImeiItem = findViewById(R.id.subitem_restore_imei_mtk);
		restoreImeiItem.setOnClickListener(new RestoreImeiClickListener(this));
		
		backupEfsItem = findViewById(R.id.subitem_backup_efs_samsung);
		backupEfsItem.setOnClickListener(new BackupEfsClickListener(this));
		restoreEfsItem = findViewById(R.id.subitem_restore_efs_samsung);
		restoreEfsItem.setOnClickListener(new RestoreEfsClickListener(this));
	}
	@Override
	public void onDestroy() {
		// The receiver exists only if onResume has run, so the null check avoids unregistering one
		// that was never registered.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
		/* 将活动从应用管理器中移除 */
		ApplicationManager.getInstance().removeActivity(BackupRestoreImeiEfsActivity.this);
	}
	/**
	 * 响应按键抬起事件，返回键关闭当前界面
	 * @param keyCode - 按键码值
	 * @param event - 事件对象
	 * @return true - 表示事件已被处理，不再传递；false - 表示事件未被处理，继续传递
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled on release, which finishes the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * 显示进度条
	 * @param message - Toast提示消息
	 */
	private void showProgress(String message) {
		// Any earlier toast is cancelled first, so a new request never leaves two progress toasts
		// on screen.
		if (progressToast != null) {
			progressToast.cancel();
		}
        // Only the two IMEI items are disabled while a job runs; the EFS items stay clickable.
        backupImeiItem.setEnabled(false);
        restoreImeiItem.setEnabled(false);
		progressToast = CustomToast.makeText(appContext,
				message, 1800000);
		progressToast.show();
	}
	/**
	 * 检测root
	 */
	private static boolean isRooted() {
		return RootChecker.hasSuBinary();
	}
	/**
	 * 创建失败Dialog
	 */
	final  AppInfoDialog createRootFailedDialog() {
		// The OK and cancel listeners both receive this dialog, so either one can dismiss it.
		final AppInfoDialog result = new AppInfoDialog(this);
		result.setTitle(appContext.getString(R.string.root_recovery_failed_title));
		result.setMessage(appContext.getString(R.string.root_recovery_failed_info));
		result.setOkListener(new BackupRestoreDismissListener(this, result));
		result.setCancelListener(new BackupRestoreDialogDismissListener(this, result));
		return result;
	}
	/**
	 * 处理文件选择活动返回的结果
	 * @param requestCode - 请求标识
	 * @param resultCode - 返回请求的标识
	 * @param data - 返回的数据对象
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker that returns no data leaves everything unchanged: nothing is saved, no service
		// starts and no toast appears.
		if (data == null) {
			return;
		}
		/* 根据请求的不同，进行不同的处理 */
		switch(requestCode) {
		case 105: /* IMEI备份文件路径选择请求 */
		case 107: /* EFS备份文件路径选择请求 */
			// Backups receive a bare file name; the inner switch picks the extension and the
			// message. For example, a workspace "/sdcard/ws/" and a name "a" give
			// "/sdcard/ws/a.imei". The workspace is joined directly, so it must end with a
			// separator.
			if (data.getStringExtra(
					"com.calvilor.recovery.backup.input.file.name") != null) {
				String fileName = data.getStringExtra(
						"com.calvilor.recovery.backup.input.file.name");
				/* 组合备份文件路径 */
				String filePath = "";
				String waitMsg = "";
				switch(requestCode) {
				/* IMEI备份文件路径选择 */
				case 105:
					filePath = AppPreferences.getCurrentWorkspace(appContext)
							+ fileName + ".imei";
					waitMsg = appContext.getString(R.string.toast_backup_imei_wait);
					break;
				/* EFS备份文件路径选择 */
				case 107:
					filePath = AppPreferences.getCurrentWorkspace(appContext)
					+ fileName + ".efs";
					waitMsg = appContext.getString(R.string.toast_backup_efs_wait);
					break;
				}
				/* 将备份文件路径保存至应用配置文件中 */
				AppPreferences.setBackupFilePath(appContext, filePath);
				// 检测Root权限，然后启动刷机服务进行备份
				if (isRooted()) {
					/* 启动FlashService刷机服务 */
		        	Intent service = new Intent(appContext,
			        				FlashService.class);
					// The intent carries no extras, so the path saved in AppPreferences just above
					// is the only per-request data this code hands over.
					service.setAction("com.calvilor.recovery.backup.imei.efs");
					appContext.startService(service);
				} else {
					// showProgress below runs in both branches, so the progress toast appears even
					// while the root failure dialog is open.
					AppInfoDialog noti = createRootFailedDialog();
					if (noti != null) {
						noti.show();
					}
				}

				/* 显示进度 */
				showProgress(waitMsg);
			}
			return;
		case 106: /* IMEI恢复文件路径选择请求 */
		case 108: /* EFS恢复路径选择请求 */
			// A restore receives a full path under a different extra key and stores it as the
			// local package path, not as the backup path.
			if (data.getStringExtra(
					"com.calvilor.recovery.file.path") != null) {
				String filePath = data.getStringExtra(
						"com.calvilor.recovery.file.path");
				/* 将恢复文件路径保存至应用配置文件中 */
				AppPreferences.setLocalPackageFilePath(appContext, filePath);
				String waitMsg = "";
				switch(requestCode) {
				case 106:
					waitMsg = appContext.getString(R.string.toast_restore_imei_wait);
					break;
				case 108:
					waitMsg = appContext.getString(R.string.toast_restore_efs_wait);
					break;
				}
				if (isRooted()) {
					/* 启动FlashService刷机服务 */
		        	Intent service = new Intent(appContext,
			        				FlashService.class);
					service.setAction("com.calvilor.recovery.restore.imei.efs");
					appContext.startService(service);
				} else {
					AppInfoDialog noti = createRootFailedDialog();
					if (noti != null) {
						noti.show();
					}
				}
				
				/* 显示进度 */
				showProgress(waitMsg);
			}
			// Request codes other than 105 to 108 fall out of the switch and are ignored.
			return;
		}
	}
	/**
	 * 恢复事件
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onResume runs on every return to the screen, so the receiver is created and registered
		// only once. It stays registered through pauses until onDestroy.
		if (receiver == null) {
			/* 创建新的应用广播事件接收器对象 */
			receiver = new BackupRestoreImeiEfsReceiver(
					BackupRestoreImeiEfsActivity.this);
			/* 注册广播事件过滤器 */
			IntentFilter filter = new IntentFilter();
            /*
             * 注册广播事件过滤器，此模块中仅过滤关心的，Recovery服务发出的事件
             */
    		filter.addAction("com.calvilor.recovery.backup.fail");
    		// Only these four actions reach the receiver; any other broadcast the service sends is
    		// not seen by this screen.
    		filter.addAction("com.calvilor.recovery.backup.success");
    		filter.addAction("com.calvilor.recovery.flash.fail");
    		filter.addAction("com.calvilor.recovery.flash.success");
            registerReceiver(receiver, filter);
		}

		/* 百度事件统计 */
        StatService.onResume(this);
	}
	/**
	 * 暂停事件
	 */
	@Override
	public void onPause() {
		super.onPause();
        /* 百度事件统计 */
		StatService.onPause(this);
	}
}
