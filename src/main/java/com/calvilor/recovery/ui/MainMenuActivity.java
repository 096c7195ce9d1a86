/*
 * Hosts one root layout whose content is swapped between screens according to a numeric status
 * kept by ActivityStatusHolder. onCreate prepares the title bar, shows the device model and sets
 * the status to 1001. Each onResume registers MainMenuReceiver if it is not already registered,
 * then calls onFinish to build and show the SemiView for the current status, then starts a
 * MainMenuWorkerThread. Every screen is built with this activity as its last argument, and
 * onFinish rebuilds the screen from whatever status is current at the time.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.ui.keys.FinishCallback;
import com.calvilor.recovery.ui.root.ApplyRootScreen;
import com.calvilor.recovery.ui.root.AppNotRootScreen;
import com.calvilor.recovery.ui.root.AppUpdatePage;
import com.calvilor.recovery.ui.root.UserAgreementView;
import com.calvilor.recovery.ui.root.MainMenuView;
import com.calvilor.recovery.ui.root.NeedUnlockScreen;
import com.calvilor.recovery.ui.root.NetworkErrorView;
import com.calvilor.recovery.ui.root.PhoneNotRootScreen;
import com.calvilor.recovery.ui.root.PhoneNotSupportScreen;
import com.calvilor.recovery.ui.root.SemiView;
import com.calvilor.recovery.ui.root.ServerConfigPage;
import com.calvilor.recovery.utils.ActivityStatusHolder;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;

import java.util.ArrayList;

public class MainMenuActivity extends Activity implements FinishCallback  {

	// region: data
	private ActivityStatusHolder statusManager;
	
	private TextView modelTitle;
	
	private static ArrayList instances = new ArrayList();
    SemiView currentView;

	int delayMillis=2000;
	
    //BroadcastReceiver for updating download progress
	private MainMenuReceiver downloadReceiver=null;

	private Context context;
	
	int started=0;
	
	private ArrayList recoveryList=new ArrayList();
	private ArrayList backupList=new ArrayList();

	Handler handler = new MainMenuHandler(this);

    // endregion

    // region: ui
	
    private LinearLayout rootLayout;
    private TextView statusTitle;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		rootLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(rootLayout);
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
        ImageView backBtn = (ImageView)findViewById(R.id.ab_back_icon);
        statusTitle = (TextView)findViewById(R.id.ab_title);
        backBtn.setVisibility(View.GONE);
        statusTitle.setVisibility(View.VISIBLE);
        
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        ApplicationManager.getInstance().addActivity(this);
        
        // The activity itself rather than the application context, so screens built from it can
        // use this activity.
        this.context = MainMenuActivity.this;
        statusManager = ActivityStatusHolder.getInstance(this.context);
    	

		modelTitle = (TextView) findViewById(R.id.model_titlebar);
		// The device model from the build properties is shown in the title bar.
		String buildModel = Util
				.readBuildProperty("ro.product.model");
		modelTitle.setText(buildModel);
    	

		AppPreferences.setBackupStatus(context);
		// Every new instance starts at status 1001, which onFinish maps to UserAgreementView.
		statusManager.setStatus(1001);
		AppPreferences.setContinueDownload(context, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field guards registration, so repeated resumes register only once; unregistering
        // happens in onDestroy, not onPause.
        if(downloadReceiver==null){
		    downloadReceiver=new MainMenuReceiver(this);
		    IntentFilter mIntentFilter = new IntentFilter();
		    mIntentFilter.addAction("com.calvilor.recovery.download.complete");
		    mIntentFilter.addAction("com.calvilor.recovery.download.progress");
		    mIntentFilter.addAction("com.calvilor.recovery.download.speed");
		    mIntentFilter.addAction("com.calvilor.recovery.digest.verify.progress");
		    mIntentFilter.addAction("com.calvilor.recovery.digest.verify.complete");
		    mIntentFilter.addAction("com.calvilor.recovery.judge.app.root.result");
		    mIntentFilter.addAction("com.calvilor.recovery.download.config.result");
		    this.registerReceiver(downloadReceiver, mIntentFilter);
        }
        // Rebuilds the visible screen on every resume from the status, which may have changed
        // while this activity was hidden.
        onFinish();
        StatService.onResume(this);
        
        // A new worker thread is started on every resume.
        MainMenuWorkerThread worker = new MainMenuWorkerThread(this);
        worker.start();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy(){
    	if(downloadReceiver!=null){
    		this.unregisterReceiver(this.downloadReceiver);
    		downloadReceiver=null;
    	}

		super.onDestroy();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return true;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            processed = true;
            // Back closes every activity tracked by ApplicationManager, not just this one.
            ApplicationManager.getInstance().finishAll();
            break;
        default:
            processed = super.onKeyDown(keyCode, event);
            break;
        }
        return processed;
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu){

    	// Returning false keeps the options menu from being displayed.
    	return false;
    }

    @Override
    public final void onFinish() {
        // Status 1150 is checked before the switch; 1016 also leads to MainMenuView, 1004 and 1006
        // share ServerConfigPage, and any other value gets a plain SemiView, so every path assigns
        // a view.
        int status = statusManager.getStatus();
        AppPreferences.clearShowingNotification(context);
        SemiView newView = null;
        // 1150 is main menu
		if (statusManager.getStatus() == 1150) {
		    newView = new MainMenuView(this, rootLayout, this);
        } else
        	{
			// pick the view for the current status
			switch (status) {
				case 1001:
		    	    newView = new UserAgreementView(this, rootLayout, this);
					break;
		        case 1002:
			        newView = new ApplyRootScreen(this,rootLayout,this);
					break;
		        case 1003:
	    			newView = new PhoneNotRootScreen(this, rootLayout, this);
		        	break;
		        case 1004:
		        case 1006:
	    			newView = new ServerConfigPage(this, rootLayout, this);
		        	break;
		        case 1005:
	    			newView = new AppNotRootScreen(this, rootLayout, this);
		        	break;
		        case 1009:
					newView = new NetworkErrorView(this, rootLayout, this);
		        	break;
		        case 1010:
	    			newView = new AppUpdatePage(this, rootLayout, this);
		        	break;
		        case 1014:
	    			newView = new PhoneNotSupportScreen(this, rootLayout, this);
		        	break;
		        case 1015:
			        newView = new NeedUnlockScreen(this,rootLayout,this);
		        	break;
		        case 1016:
	    			newView = new MainMenuView(this, rootLayout, this);
		        	break;
		        default:
					newView = new SemiView(this, rootLayout, this);
		        	break;
			}
		}
		this.currentView = newView;
		
		if(this.currentView!=null){
			// onShow runs only after currentView points at the new screen.
			this.currentView.onShow();
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	 if (requestCode == 200) {
			// A successful request 200 resets status to 1001, refreshes the backup status and
			// closes all tracked activities.
			if (RESULT_OK == resultCode) {
				// Resetting to 1001 means the next onFinish shows UserAgreementView again.
				AppPreferences.setActivityStatus(context,
						1001);
				AppPreferences.setBackupStatus(context);
				ApplicationManager.getInstance().finishAll();
			}
		}
    }
}
