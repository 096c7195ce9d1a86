/*
 * Shows the about screen: a custom title bar with a back area and the about title, a version line
 * and a user agreement button wired to LicenseClickListener. The activity adds itself to
 * ApplicationManager in onCreate and removes itself in onDestroy, and it reports pause and resume
 * to StatService.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.Util;

/**
 * 关于信息界面
 *
 */
@SuppressWarnings("deprecation")
public class AboutActivity extends Activity {

	/** 日志操作标志 */
	private static final String TAG = AboutActivity.class.getSimpleName();
	
	/** 版本信息显示视图组件 */
	private TextView versionView;
	/** 用户协议信息按钮 */
	private Button userAgreementButton;
	
	/**
	 * 活动启动后第一个被调用的函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 将活动加入到应用管理器中 */
		ApplicationManager.getInstance().addActivity(this);
		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		// The custom title must be requested before setContentView, and its layout can only be
		// applied with setFeatureInt after the content view is set, so these three calls must stay
		// in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar);
		// 设置标题	
		ImageView leftIcon = (ImageView) findViewById(R.id.ab_back_icon);
		TextView title = (TextView) findViewById(R.id.ab_title);
		ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);	
		leftIcon.setVisibility(View.VISIBLE);
		// The listener is set on the whole back area rather than only the icon, so any tap inside
		// that area closes the screen.
		findViewById(R.id.ab_back_area).setOnClickListener(new AboutCloseListener(this));
		title.setText(R.string.about);
		rightButton.setVisibility(View.GONE);
		
		setContentView(R.layout.about);
		/* 获取版本号信息，并更新显示 */
		versionView = (TextView) findViewById(R.id.version);
		// The label resource and the version name are joined with nothing added between them, so
		// with a label "Version " and a name "1.2" the text is "Version 1.2".
		String versionStr = getString(R.string.version_name) + Util.getVersionName(this);
		versionView.setText(versionStr);
		
		/* 初始化用户协议按钮 */
		userAgreementButton = (Button) findViewById(R.id.user_agreement_btn);
		userAgreementButton.setOnClickListener(new LicenseClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		/* 将活动从应用管理器中移除 */
		ApplicationManager.getInstance().removeActivity(this);
	}
	/**
	 * 百度事件统计用，暂停事件
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Each pause here is matched by the onResume call below, so StatService sees the screen as
		// active only between resume and pause.
		StatService.onPause(this);
	}
	/**
	 * 百度事件统计用，恢复事件
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
