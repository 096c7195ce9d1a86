/*
 * Shows the bundled user agreement page in a WebView below the shared custom title bar, whose back
 * area closes the screen through UserAgreementCloseListener. The activity joins ApplicationManager
 * in onCreate, leaves it in onDestroy, and reports pause and resume to StatService.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;

public class UserAgreementActivity extends Activity {
	private WebView agreementWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This request must come before setContentView; the title layout is applied with
		// setFeatureInt only after the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_agreement);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		ImageView backIcon = (ImageView) findViewById(R.id.ab_back_icon);
		TextView title = (TextView) findViewById(R.id.ab_title);
		ImageView rightBtn = (ImageView) findViewById(R.id.ab_right_btn);
		backIcon.setVisibility(View.VISIBLE);
		findViewById(R.id.ab_back_area).setOnClickListener(new UserAgreementCloseListener(this));
		title.setText(R.string.app_agreement);
		rightBtn.setVisibility(View.GONE);
		ApplicationManager.getInstance().addActivity(this);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		
		agreementWebView = (WebView) findViewById(R.id.user_agreement_webview);
		agreementWebView.loadUrl("file:///android_asset/user_agreement.html");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationManager.getInstance().removeActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
