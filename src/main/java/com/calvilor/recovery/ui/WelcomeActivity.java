/*
 * Splash screen that, on creation, sends app version and phone model events to StatService and
 * gets the WelcomeAdManager singleton. The loading work runs off the main thread in a
 * WelcomeLoadThread started from onResume. A WelcomeHandler built with this activity is kept in
 * the handler field. Registration with ApplicationManager is paired between onCreate and
 * onDestroy.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.update.WelcomeAdManager;
import com.calvilor.recovery.utils.Util;

public class WelcomeActivity extends Activity {
	static final String TAG = WelcomeActivity.class.getSimpleName();
	/**
	 * Static, so one drawable is shared by every instance of this activity and outlives any single
	 * instance.
	 */
	static Drawable backgroundDrawable = null;
	ImageView logoView;
	RelativeLayout backgroundLayout;
	int splashDelayMillis = 2000;
	WelcomeAdManager startupHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		backgroundLayout = (RelativeLayout) findViewById(R.id.welcomepage_bg);
		logoView = (ImageView) findViewById(R.id.welcomepage_logo);
		// Passing the application context keeps the singleton from holding a reference to this
		// activity.
		startupHelper = WelcomeAdManager.getInstance(getApplicationContext());
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		ApplicationManager.getInstance().addActivity(this);
		Log.d(TAG, "current application version is " + Util.getVersionCode(this));
		StatService.onEvent(this, "App version code",
				Integer.toString(Util.getVersionCode(WelcomeActivity.this)));
		StatService.onEvent(this, "App version name",
				Util.getVersionName(WelcomeActivity.this));
		StatService.onEvent(this, "Phone model",
				Util.readBuildProperty("ro.product.model"));
		StatService.onEvent(this, "Imei",
				Util.getDeviceId(WelcomeActivity.this));
	}

	@Override
	public void onDestroy() {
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
		Log.d(TAG, "onResume()");
		// A new thread starts on every resume, not only the first, so each return to this screen
		// repeats the load.
		new WelcomeLoadThread(this).start();
	}

	Handler handler = new WelcomeHandler(this);
	private final String downloadFlagKey = "welcome_download_flag";
}
