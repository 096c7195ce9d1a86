/*
 * Settings screen that shows the workspace directory and two stored switches, and hands each row's
 * click to its own listener class. onCreate builds the custom title bar, registers the activity
 * with ApplicationManager and wires every row and checkbox. onResume reloads all shown values from
 * AppPreferences, so changes made on other screens appear whenever this one returns. onDestroy
 * removes the activity from ApplicationManager again, so each addActivity has one matching
 * removeActivity.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.CustomToast;

public class SettingActivity extends Activity {
	private static final String TAG = SettingActivity.class.getSimpleName();
	CheckBox wifiOnlyCheckBox, deleteRecoveryCheckBox;
	CustomToast toast;
	private View changeDirView, manageRomView, deleteRecoveryView, wifiOnlyView;

	private TextView currentDirText;
	private View helpContainer, exitButton ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationManager.getInstance().addActivity(this);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		// requestWindowFeature must run before setContentView, and setFeatureInt after it, or the
		// custom title layout cannot be installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		ImageView backIcon = (ImageView) findViewById(R.id.ab_back_icon);
		TextView title = (TextView) findViewById(R.id.ab_title);
		ImageView rightBtn = (ImageView) findViewById(R.id.ab_right_btn);
		backIcon.setVisibility(View.VISIBLE);
		findViewById(R.id.ab_back_area).setOnClickListener(new SettingFinishListener(this));
		title.setText(R.string.setting);
		rightBtn.setVisibility(View.GONE);
		helpContainer = findViewById(R.id.help_container);
		helpContainer.setOnClickListener(new HelpClickListener(this));
		exitButton = findViewById(R.id.exit) ;
		exitButton.setOnClickListener(new AppExitClickListener(this)) ;

		manageRomView = findViewById(R.id.manage_rom);
		changeDirView = findViewById(R.id.change_dir);
		wifiOnlyView = findViewById(R.id.wifi_only);
		deleteRecoveryView = findViewById(R.id.delete_recovery);

		wifiOnlyCheckBox = (CheckBox) findViewById(R.id.cb_wifi_only);
		deleteRecoveryCheckBox = (CheckBox) findViewById(R.id.cb_delete_recovery);
		currentDirText = (TextView) findViewById(R.id.current_dir);
		// This raw path is replaced in onResume, which runs after onCreate, by the prefixed and
		// trimmed form.
		currentDirText.setText(AppPreferences.getCurrentWorkspace(this));
		manageRomView.setOnClickListener(new DeleteRecoveryClickListener(this));

		changeDirView.setOnClickListener(new ChangeDirClickListener(this));
		
		wifiOnlyView.setOnClickListener(new WlanOnlyToggleListener(this));
		deleteRecoveryView.setOnClickListener(new ToggleCheckClickListener(this));
		
		wifiOnlyCheckBox.setOnCheckedChangeListener(new WlanOnlyCheckedListener(this));
		deleteRecoveryCheckBox.setOnCheckedChangeListener(new OptionCheckedListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ApplicationManager.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the screen on key release and consumes the event; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		// setChecked fires the checked-change listeners attached in onCreate whenever the stored
		// value differs from the box's current state.
		wifiOnlyCheckBox.setChecked(AppPreferences.isWifiOnlyDownload(this));
		deleteRecoveryCheckBox.setChecked(AppPreferences
				.isDeleteWhenSucceed(this));
		String dir = AppPreferences.getCurrentWorkspace(this);
		// A path under /mnt/ loses its first four characters and its last one, so "/mnt/sdcard/"
		// is shown as "/sdcard". Other paths are shown whole.
		if (dir.startsWith("/mnt/")) {
			currentDirText.setText(getString(R.string.dir)
					+ dir.substring(4, dir.length() - 1));
		} else {
			currentDirText.setText(getString(R.string.dir) + dir);
		}
		Log.d(TAG, "status :" + wifiOnlyCheckBox.isChecked()
				+ deleteRecoveryCheckBox.isChecked());
		super.onResume();
		StatService.onResume(this);
	}
}
