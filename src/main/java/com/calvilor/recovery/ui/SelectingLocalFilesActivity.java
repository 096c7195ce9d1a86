/*
 * Lists local files of one requested kind and lets the user pick one with a radio button. The kind
 * comes from the integer extra "com.calvilor.recovery.select.local.type". loadFiles runs a
 * ScanLocalFilesTask in the background while the loading layout spins. fileItems feeds
 * updateOkButton, which enables OK only when the list has entries. selectedPath holds the chosen
 * file: item clicks set it, back clears it, onResume reloads it from AppPreferences, and it is
 * appended to the restore confirmation message. onCreate sets the title and tips for the kind,
 * wires the refresh, cancel and OK buttons, and starts the first scan.
 */
package com.calvilor.recovery.ui;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.AppInfoDialog;
import com.calvilor.recovery.widget.FileItem;

import java.util.ArrayList;

public class SelectingLocalFilesActivity extends ListActivity {
    
    static String logTag = SelectingLocalFilesActivity.class.getSimpleName();
	
	private View loadingLayout;
	private ImageView loadingImage;
	
	Context appContext;

    /**
     * The last scan started; loadFiles checks its status so that only one runs at a time.
     */
    private ScanLocalFilesTask loadTask;
    
    private String statusText = "";
    private String tipText = "";
    
    String selectedPath = "";
	
	private Button cancelButton = null;
	Button okButton = null;
	
	/**
	 * Holds FileItem objects, cast when a row is clicked; updateOkButton dereferences it, so it
	 * must be set before that call.
	 */
	ArrayList fileItems;
	
	int selectType = 0;		// Requested file type: 401 recovery, 402 IMEI, 403 EFS

	/**
     * Scan for files
     */
    final void loadFiles() {
    	// A new scan starts only once the previous one is FINISHED; refresh taps during a pending
    	// or running scan are ignored.
    	if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
    		return;
    	}
    	
        showLoading(true);
        loadTask = new ScanLocalFilesTask(this);
        loadTask.execute();
    }

    /**
     * Enables the OK button only when there are files to select
     */
    static void updateOkButton(SelectingLocalFilesActivity activity) {
        // Clickable and enabled are switched together: an empty list turns off both, and, for
        // example, two found files turn both on.
        if (activity.fileItems.size() == 0) {
            activity.okButton.setClickable(false);
            activity.okButton.setEnabled(false);
        } else {
            activity.okButton.setClickable(true);
            activity.okButton.setEnabled(true);
        }
    }

    /**
     * The message is the restore tips text followed directly by selectedPath. OK goes to the send
     * listener, cancel to the dismiss listener, and the caller must show the dialog.
     */
    static AppInfoDialog createRestoreConfirmDialog(SelectingLocalFilesActivity activity) {
        AppInfoDialog infoDialog = new AppInfoDialog(activity);
        infoDialog.setTitle(activity.appContext.getString(R.string.dialog_confirm_restore_title));
        infoDialog.setMessage(activity.appContext.getString(R.string.dialog_confirm_restore_tips)
                + activity.selectedPath);
        infoDialog.setOkText(activity.appContext.getString(R.string.dialog_confirm_restore_btn_text_ok));
        infoDialog.setCancelText(activity.appContext.getString(R.string.dialog_confirm_restore_btn_text_cancel));
        infoDialog.setOkListener(new SelectingFilesSendClickListener(activity, infoDialog));
        infoDialog.setCancelListener(new SelectingFilesDismissListener(activity, infoDialog));
        return infoDialog;
    }
	
	/**
     * Shows or hides the loading indicator
     * @param bool
     *            whether the loading indicator is shown
     */
    public final void showLoading(boolean bool) {
		// On show, the animation is reloaded each time and given a linear interpolator for an even
		// speed; on hide, only the layout's visibility changes.
		Animation loadingAnim = null;
		if (bool) {
			loadingAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.loading_anim);
			LinearInterpolator lin = new LinearInterpolator();
			loadingAnim.setInterpolator(lin);
			loadingImage.startAnimation(loadingAnim);
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			loadingLayout.setVisibility(View.GONE);
		}
    }

	/**
	 * Called when the activity is created.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.appContext = this.getApplicationContext();
		
		// Obtain the specified file filtering type
		Bundle bundle = getIntent().getExtras();
		// The activity must be started with extras, or getExtras returns null; a missing key reads
		// as 0 and takes the default title and tips below.
		this.selectType = bundle.getInt("com.calvilor.recovery.select.local.type");

		// Custom title layout
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_select_local_files);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);

		// Custom refresh button
		ImageView icon = (ImageView) findViewById(R.id.ab_back_icon);
		TextView title = (TextView) findViewById(R.id.ab_title);
		ImageView rightButton = (ImageView)findViewById(R.id.ab_right_btn);
		TextView tipView = (TextView)findViewById(R.id.location_put_tips);
		
		/*
		 * Initialize title and tip information
		 */
		icon.setVisibility(View.VISIBLE);
		findViewById(R.id.ab_back_area).setOnClickListener(new SelectingFilesCancelClickListener(this) );
		// 401 selects recovery images, 402 IMEI and 403 EFS; any other value gets the "none"
		// texts.
		switch(selectType) {
		case 401:
			title.setText(R.string.select_local_recovery_title);
			tipView.setText(R.string.put_recovery_tips);
			break;
		case 402:
	    	title.setText(R.string.subitem_restore_imei_mtk_title);
	    	tipView.setText(R.string.put_imei_tips);
	    	break;
		case 403:
	    	title.setText(R.string.subitem_restore_efs_samsung_title);
	    	tipView.setText(R.string.put_efs_tips);
	    	break;
		default:
			title.setText(R.string.subitem_restore_none_title);
			tipView.setText(R.string.put_none_tips);
			break;	
		}
		
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.refresh);
		rightButton.setClickable(true);
		// The right action-bar button is a refresh that goes through
		// SelectingFilesBrowseClickListener.
		rightButton.setOnClickListener(new SelectingFilesBrowseClickListener(this));
		
	    ApplicationManager.getInstance().addActivity(this);
	    overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
		
		// Initialize the loading layout
		this.loadingLayout = findViewById(R.id.loading_layout);
		this.loadingImage = (ImageView) findViewById(R.id.loading);
		
		//initialize button
		this.cancelButton = (Button)findViewById(R.id.cancle);
		this.okButton = (Button)findViewById(R.id.ok);
		
		this.cancelButton.setOnClickListener(new SelectingFilesClearClickListener(this));
		this.okButton.setOnClickListener(new SelectingFilesOkClickListener(this));
		
		// Scan for local files
		this.loadFiles();
	}
	
	/*
     * When Activity is called onDestroy, the function is invoked
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        boolean result = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Back clears the selection before finishing and always reports the key as handled.
        	this.selectedPath = "";
            finish();
            result = true;
            break;
        default:
            result = super.onKeyUp(keyCode, msg);
            break;
        }

        return result;
    }
	
	/**
	 * Listener for list item
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		    // The row's RadioButton is found by an id equal to its position, so the list adapter
		    // must give each row's button that id; otherwise this is null and setChecked throws.
		    RadioButton tempRadioButton = (RadioButton) v.findViewById(position);
		    tempRadioButton.setChecked(true);
		    // position indexes fileItems directly, so the adapter's rows must be in the same order
		    // as fileItems.
		    this.selectedPath = ((FileItem)this.fileItems.get(position)).getPath();
		    
		    super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
    @Override
    public void onResume() {
    	/*
    	 * Monitor current selected file
    	 */
    	this.selectedPath = AppPreferences.getSelectedPackage(this);
		
		// Obtain the specified file filtering type
		Bundle bundle = getIntent().getExtras();
		selectType = bundle.getInt("com.calvilor.recovery.select.local.type");
		
        // selectedPath is reloaded from AppPreferences.getSelectedPackage before super.onResume,
        // and the type extra is read again with the same rule as in onCreate.
        super.onResume();
        StatService.onResume(this);
    }
}
