/*
 * Runs the in-app self-update flow for one page. onShow finds the entry whose id equals updateId
 * in the server version list and compares its code with the installed version code. It then either
 * finishes at once or shows an update dialog. Confirming runs checkSdcard, then checkNetwork, then
 * downloadUpdate, which reuses a matching downloaded package or starts a new download. Progress,
 * speed and completion arrive later as intents in onIntent, which ends in the install prompt or
 * the error dialog. The dialogs and the back-key listener are static and shared by every instance,
 * and each is rebuilt when absent or owned by another activity.
 */
package com.calvilor.recovery.ui.root;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.config.ConfigManager;
import com.calvilor.recovery.config.UpdateInfo;
import com.calvilor.recovery.ui.keys.BackKeyListener;
import com.calvilor.recovery.ui.keys.FinishCallback;
import com.calvilor.recovery.update.UpdatePreferences;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.AppInfoDialog;
import com.calvilor.recovery.widget.CustomToast;
import com.calvilor.recovery.widget.DownloadErrorDialog;
import com.calvilor.recovery.widget.DownloadProgressDialog;

import java.io.File;
import java.util.ArrayList;

public final class AppUpdatePage extends SemiView {
	// 获取的更新信息
	UpdateInfo updateInfo;
	// 加载动画图片
	private ImageView pictureView;
	// 更新ID
	private long updateId = 101L;
	
	// 更新可用Dialog
	private static AppInfoDialog updateAvailableDialog;
	// 安装提示Dialog
	private static AppInfoDialog installPromptDialog;
	// 下载失败Dialog
	static DownloadErrorDialog networkErrorDialog;
	// 下载进度Dialog
	static DownloadProgressDialog downloadProgressDialog;
	// 对话框的返回键监听
	static BackKeyListener keyListener;
	
	public AppUpdatePage(Activity activity, LinearLayout mainLayout, FinishCallback callback) {
		super(activity, mainLayout, callback);
	}

	// 获得对应包的版本号，如果failure返回-1.
	private static int getVersionCode(Context context, String packageName) {
		PackageInfo packageInfo;
		// -1 is the fallback when the package lookup fails. onShow compares the result with
		// updateInfo.code using inequality, so a failed lookup counts as a different version and
		// the update is offered.
		int versionCode = -1;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	// 检查sdcard是否可用，不可用时显示错误提示
	static boolean checkSdcard(AppUpdatePage page) {
		// Returns false and shows the shared error dialog with the sdcard message when storage is
		// unavailable. Callers chain it before checkNetwork with &&, so at most one error dialog
		// is shown per attempt.
		if (!Util.isSdcardAvailable(page.context)) {
			// The static dialog is reused only while it belongs to this page's activity; one left
			// over from another activity instance is replaced.
			if (networkErrorDialog == null || networkErrorDialog.getOwnerActivity() != page.activity) {
				networkErrorDialog = page.createNetworkErrorDialog();
			}
			// The message is set on every call because the same dialog also serves network errors
			// and download failures.
			networkErrorDialog.setMessage(page.context.getString(R.string.sdcard_err_cannot_find));
			networkErrorDialog.show();
			return false;
		}
		return true;
	}
	
	/**
	 * Retry repeats the sdcard, network and download sequence for this page, while Quit finishes
	 * every activity through ApplicationManager.
	 */
	final DownloadErrorDialog createNetworkErrorDialog() {
		DownloadErrorDialog dialog = new DownloadErrorDialog(activity);
		// Retry按钮事件点击监听
		dialog.setRetryListener(new RetryUpdateClickListener(this, dialog));
		// Quit按钮事件点击监听
		dialog.setQuitListener(new ExitAppClickListener(this, dialog));
		// 设置点击事件监听
		if(keyListener == null) keyListener = new BackKeyListener();
		// One back-key listener is created lazily and shared by all dialogs this class builds.
		dialog.setOnKeyListener(keyListener);
		return dialog;
	}
	
	// 检查互联网连接是否正常，不正常时显示错误提示
	static boolean checkNetwork(AppUpdatePage page) {
		// Same pattern as checkSdcard, but with the network message.
		if (!Util.isNetworkConnected(page.context)) {
			if (networkErrorDialog == null || networkErrorDialog.getOwnerActivity() != page.activity) {
				networkErrorDialog = page.createNetworkErrorDialog();
			}
			networkErrorDialog.setMessage(page.context.getString(R.string.network_unstable));
			networkErrorDialog.show();
			return false;
		}
		return true;
	}
	
	final void showInstallPrompt() {
		// 关闭下载进度
		if (downloadProgressDialog != null) {
			// The progress dialog is closed first so the install prompt does not sit on top of it;
			// this also covers the reuse path in downloadUpdate, which shows progress just before.
			if (downloadProgressDialog.isShowing()) {
				downloadProgressDialog.dismiss();
			}
		}
		// 进行安装请求
		if (installPromptDialog == null || installPromptDialog.getOwnerActivity() != activity) {
			// Built only when absent or owned by another activity. Cancel reports the status and
			// finishes the page, and its button shows the quit text.
			AppInfoDialog dialog = new AppInfoDialog(activity);
			
			dialog.setTitle(context.getString(R.string.install_new_software));
			dialog.setMessage(context.getString(R.string.install_new_software_info));
			dialog.setOkListener(new InstallToolboxClickListener(this, dialog));
			dialog.setCancelListener(new CancelUpdateClickListener(this, dialog));
			// 设置点击事件监听
			if(keyListener == null) keyListener = new BackKeyListener();
			dialog.setOnKeyListener(keyListener);
			dialog.setCancelText(context.getString(R.string.software_quit_btn_text));
			installPromptDialog = dialog;
		}
		installPromptDialog.show();
	}
	
	// 显示下载进度，已有相同版本的安装包时直接请求安装，否则重新下载
	static void downloadUpdate(AppUpdatePage page) {
		// 创建下载进度对话框
		if (downloadProgressDialog == null || downloadProgressDialog.getOwnerActivity() != page.activity) {
			// The quit button of the progress dialog cancels the download and ends the app.
			DownloadProgressDialog progressDialog = new DownloadProgressDialog(page.activity);
			
			progressDialog.setQuitListener(new ExitAndClearClickListener(page, progressDialog));
			// 设置点击事件监听
			if(keyListener == null) keyListener = new BackKeyListener();
			progressDialog.setOnKeyListener(keyListener);
			
			downloadProgressDialog = progressDialog;
		}
		// Shown before the archive check, so when a matching package already exists,
		// showInstallPrompt dismisses it again immediately.
		downloadProgressDialog.show();
		// The file name is appended directly to the workspace string, with no separator added.
		// InstallToolboxClickListener builds the same path.
		String filePath = AppPreferences.getCurrentWorkspace(page.context) + "DingdongToolbox.apk";
		File file = new File(filePath);
		// A null result, whether from a missing or unreadable file, skips reuse and falls through
		// to delete and re-download.
		PackageInfo info = page.context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		if (file.exists() && info != null) {
			// 获取下载好的安装包version，信息
			int versionCode = info.versionCode;
			// 获取下载好的安装包包名
			String packageName = info.packageName;
			// Reuse requires both the same package name, compared ignoring case, and a version
			// code equal to updateInfo.code. For example, a leftover archive with code 5 when the
			// server offers 6 is deleted and downloaded again.
			if (packageName.equalsIgnoreCase(page.context.getPackageName())) {
				if (versionCode == page.updateInfo.code) {
					page.showInstallPrompt();
					return;
				}
			}
			
		}
		
		// 删除不符合版本规则的安装包
		Util.deleteFile(filePath);
		// Completion is not awaited here; results come back as broadcast intents handled in
		// onIntent.
		downloadProgressDialog.showInfo();
		Util.startDownload(page.context, filePath, UpdatePreferences.getAppDownloadUri(page.context));
	}
	
	final void reportUpdateResult() {
		// Every exit path of this page sets this same status, whether the update was skipped,
		// cancelled, unneeded or impossible.
		reporter.setStatus(1016);
	}
	
	@Override
	public final void onShow() {
		// 加载工具箱升级信息布局
		inflateLayout(R.layout.updating_info_from_server_semiview);
		// 设置蛋疼的进度
		pictureView = (ImageView) activity.findViewById(R.id.downloading_picture);
		Util.startLoadingAnimation(context, pictureView);
		// Becomes true only when the list is non-null, non-empty and contains an entry whose id
		// equals updateId.
		boolean isNeedUpdate = false;
		// 首先检查互联网连接是否正常
		if (!Util.isNetworkConnected(context)) {
			// 显示网络错误提示Toast
			CustomToast
			.makeText(
					context,
					context.getString(R.string.toast_app_update_not_network),
					2000,
					Gravity.BOTTOM)
			.show();
			// Offline exit: a toast, then the status and finish, with no dialog.
			reportUpdateResult();
			callback.onFinish();
			return;
		}
		// 获取更新信息列表
		ArrayList<UpdateInfo> array = ConfigManager.getInstance(context).getAppVersions();
		if (array != null) {
			if (array.size() > 0) {
				// Cleared so that info from an earlier onShow is never reused; the first entry
				// with a matching id wins.
				updateInfo = null;
				for (UpdateInfo info : array) {
					if (info.id == updateId) {
						updateInfo = info;
						break;
					}
				}
				if (updateInfo != null) isNeedUpdate = true;
			}
		}
		// 判断是否需要更新
        if (isNeedUpdate) {
        	// 对比软件版本
        	if (updateInfo.code != getVersionCode(context, context.getPackageName())) {
        		// 保存更新信息
				UpdatePreferences.saveUpdateInfo(context, updateInfo);
				// 通知UpdatePreferences加载更新信息
        		UpdatePreferences.load(context).logState();
        		// Reached for any code difference, higher or lower. For example, installed 12
        		// against server 11 still shows the dialog.
        		StatService.onEvent(context, "App need update", "");
        		if (updateAvailableDialog == null || updateAvailableDialog.getOwnerActivity() != activity) {
        			AppInfoDialog dialog = new AppInfoDialog(activity);
        			
        			// Title and message are read from UpdatePreferences after the save above.
        			// Because the dialog is only built when absent or from another activity, it
        			// keeps whatever was read when it was first built.
        			dialog.setTitle(context.getString(R.string.checked_new_software_version) + " " + UpdatePreferences.getNewVersionName(context));
        			dialog.setMessage(Html.fromHtml(UpdatePreferences.getAppUpdateInfo(context)));
        			dialog.setMessageColor(context.getResources().getColor(R.color.new_software_message_color));
        			// 确定按钮点击监听
        			dialog.setOkListener(new UpdateConfirmClickListener(this, dialog));
        			// 取消按钮点击监听
        			dialog.setCancelListener(new SkipUpdateClickListener(this, dialog));
        			// 设置点击事件监听
        			if(keyListener == null) keyListener = new BackKeyListener();
        			dialog.setOnKeyListener(keyListener);
        			dialog.setOkText(context.getString(R.string.software_update_btn_text));
        			dialog.setCancelText(context.getString(R.string.software_quit_btn_text));
        			updateAvailableDialog = dialog;
        		}
        		updateAvailableDialog.show();
        		// Returns without finishing; the page stays until a dialog button calls onFinish.
        		return;
        	} else {
        		// Versions match: only the toast is shown, and control falls through to the common
        		// finish below.
        		CustomToast
        			.makeText(
        					context,
        					context.getString(R.string.toast_app_update_already_newest),
        					2000,
        					Gravity.BOTTOM)
        			.show();
        	}
        }
        // Shared exit for no network info, no matching id, or same version.
        reportUpdateResult();
        callback.onFinish();
        return;
	}

	@Override
	public final void onIntent(Intent intent) {
		String action = intent.getAction();
		
		if (action != null) {
        	// A missing result extra defaults to 1, so only an explicit 0 counts as success and
        	// leads to the install prompt.
        	if ("com.calvilor.recovery.download.complete".equals(action)) {
        		// 获取下载结果，默认为失败
        		int result = intent.getIntExtra("com.calvilor.recovery.intent.result", 1);
        		
        		// 检查下载结果。如果成功，进行安装请求
        		if (result == 0) {
        			showInstallPrompt();
        		} else {
        			// 否则，关闭进度对话框，显示下载失败提示
        			if(downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
        				downloadProgressDialog.dismiss();
        			}
        			if (networkErrorDialog == null || networkErrorDialog.getOwnerActivity() != activity) {
        				networkErrorDialog = createNetworkErrorDialog();
        			}
        			// A missing error extra defaults to 4 before mapping, and a mapped value of -1
        			// falls back to the network_unstable message.
        			int stringResId = Util.getErrorMessageRes(intent.getIntExtra(
        					"com.calvilor.recovery.intent.result.extra",
        					4));
        			if (stringResId == -1) stringResId = R.string.network_unstable;
        			
        			networkErrorDialog.setMessage(context.getString(stringResId));
        			networkErrorDialog.show();
        		}
        	} else if ("com.calvilor.recovery.download.speed".equals(action)) {
        		// 获取下载速度
        		String speed = intent.getStringExtra("com.calvilor.recovery.intent.speed");
            	// 显示下载速度
            	if (downloadProgressDialog != null) {
            		// Speed and progress updates are dropped when no progress dialog exists yet.
            		downloadProgressDialog.setSpeedText(speed);
            	}
        	} else if ("com.calvilor.recovery.download.progress".equals(action)) {
        		// 下载进度
        		int progress = intent.getIntExtra("com.calvilor.recovery.intent.progress", 0);
        		// 获取已下载文件大小
            	long currentSize = intent.getLongExtra("com.calvilor.recovery.intent.current.size", 0L);
            	// 获取文件大小
            	long totalSize = intent.getLongExtra("com.calvilor.recovery.intent.total.size", 0L);
            	if (downloadProgressDialog != null) {
            		// Missing size extras default to 0, so the text is built from formatSize of
            		// both values joined by a slash.
            		downloadProgressDialog.updateProgress(progress, Util.formatSize(currentSize) + "/" + Util.formatSize(totalSize));
            	}
        	}
        }
	}
}
