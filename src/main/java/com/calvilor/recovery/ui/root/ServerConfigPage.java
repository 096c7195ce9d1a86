/*
 * Fetches device configuration from the server on a background RecoveryInfoThread and turns its
 * result broadcast into a status code. onShow shows either an offline layout with retry and ignore
 * buttons, or a waiting layout that starts the thread. The outcome arrives in onIntent, which
 * records success or failure in AppPreferences, sets the reporter status and finishes the page.
 * downloadTask is static, so repeated onShow calls never start a second thread while one is
 * recorded; clearDownloadTask resets it.
 */
package com.calvilor.recovery.ui.root;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.ui.keys.FinishCallback;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;

public final class ServerConfigPage extends SemiView {
	static final String TAG = ServerConfigPage.class.getSimpleName();
	// 两个按钮
	private Button retryButton, ignoreButton;
	// 加载动画图片
	private ImageView pictureView;
	// 网络等待条
	private TextView waitingText;
	
	// 按钮点击事件
	private View.OnClickListener clickListener;
	
	// 下载线程
	static RecoveryInfoThread downloadTask;

	public ServerConfigPage(Activity activity, LinearLayout mainLayout, FinishCallback callback) {
		super(activity, mainLayout, callback);
		// One listener serves both offline buttons and dispatches on view id.
		clickListener = new NetworkRetryClickListener(this);
	}

	// 清除下载线程
	static void clearDownloadTask() {
		downloadTask = null;
	}

	@Override
	public final void onShow() {
		// 检查网络
		if (!Util.isNetworkConnected(context)) {
			// 显示无法连接网络的布局
			inflateLayout(R.layout.can_not_connect_network);
			// 再次查找网络RETRY按钮
			retryButton = (Button) activity.findViewById(R.id.network_retry);
			retryButton.setOnClickListener(clickListener);
			ignoreButton = (Button) activity.findViewById(R.id.network_ignore);
			ignoreButton.setOnClickListener(clickListener);
		} else {
			// 显示从服务器更新信息的布局
			inflateLayout(R.layout.updating_info_from_server_semiview);
			waitingText = (TextView) activity.findViewById(R.id.please_wait);
			waitingText.setText(context.getString(R.string.updating_info_from_server));
			// 设置蛋疼的进度
			pictureView = (ImageView) activity.findViewById(R.id.downloading_picture);
			Util.startLoadingAnimation(context, pictureView);
			// 检查下载线程是否存在
			if (downloadTask == null) {
				// Started only when no task is recorded; it stays recorded until clearDownloadTask
				// runs.
				downloadTask = new RecoveryInfoThread(this);
				downloadTask.start();
			}
		}
	}

	@Override
	public final void onIntent(Intent intent) {
		String action = intent.getAction();
		
		if (action != null) {
			if ("com.calvilor.recovery.download.config.result".equals(action)) {
				int result = intent.getIntExtra("com.calvilor.recovery.intent.result", -1);
				// A missing result extra becomes 140, which falls to the default branch: the
				// config is marked failed and the status is 1009.
				if (result == -1) result = 140;
				int userAction;
				switch (result) {
				case 100:
					AppPreferences.setDownloadConfigSuccess(context, true);
					// 统计此机型被服务器支持
					StatService.onEvent(context, "Phone support rec from server", Util.readBuildProperty("ro.product.model"));
					
					userAction = 1010;
					break;
				case 101:
				case 110:
				case 120:
					// Codes 101, 110 and 120 end with status 1010 like code 100, but they mark the
					// config as failed and store the code through setFailedCode.
					AppPreferences.setDownloadConfigSuccess(context, false);
					// 设置Failed Code
					AppPreferences.setFailedCode(context, result);
					userAction = 1010;
					break;
				case 150:
					AppPreferences.setDownloadConfigSuccess(context, true);
					userAction = 1015;
					break;
				default:
					userAction = 1009;
					AppPreferences.setDownloadConfigSuccess(context, false);
					break;
				}
				reporter.setStatus(userAction);
				callback.onFinish();
			}
		}
	}
}
