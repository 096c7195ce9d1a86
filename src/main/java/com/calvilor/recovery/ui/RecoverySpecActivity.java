/*
 * Shows the details of one recovery image and lets the user start its download. onCreate does all
 * of the work. It sets up the custom title bar and fetches the recovery configs from
 * ConfigManager. It then picks the config whose id equals defaultId and fills each text view,
 * hiding any view whose field is empty. Picture URLs go to a gallery adapter. The download
 * button's state comes from Util.isNetworkConnected and RecoveryInfo.getRecoveryUri. The activity
 * adds itself to ApplicationManager on create and removes itself on destroy or when request code
 * 101 returns, and StatService is told of each pause and resume.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.config.ConfigManager;
import com.calvilor.recovery.config.RecoveryConfig;
import com.calvilor.recovery.image.ImageLoader;
import com.calvilor.recovery.update.RecoveryInfo;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;

import java.util.ArrayList;

/**
 * The activity for show recovery spec information
 */
public class RecoverySpecActivity extends Activity {

	private TextView localVersionView;
	private TextView onlineVersionView;
	private TextView updateInfoView;
	private TextView briefView;
	private Gallery picGallery;
	private Button downloadButton;

	/**
	 * Id of the config this page shows; onCreate compares each config's id with it, so only the
	 * config with id 101 is ever displayed.
	 */
	private long defaultId = 101;
	private RecoveryConfig selectedRecovery;
	Context context;
	
	ImageLoader recoveryIconHelper;

	/**
	 * Called when the activity is created.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ApplicationManager.getInstance().addActivity(this);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

		// Custom title layout
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// requestWindowFeature above must run before setContentView, because Android refuses
		// window features once content is set; setFeatureInt afterwards installs the actionbar
		// layout as the title.
		setContentView(R.layout.activity_dingdong_recovery_showpage);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar);
		ImageView icon = (ImageView) findViewById(R.id.ab_back_icon);
        TextView title = (TextView) findViewById(R.id.ab_title);
        ImageView rightBtn = (ImageView) findViewById(R.id.ab_right_btn);
        icon.setVisibility(View.VISIBLE);
        findViewById(R.id.ab_back_area).setOnClickListener(
                new RecoverySpecCloseClickListener(this));
        title.setText(R.string.main_recovery_install_update_title);
        rightBtn.setVisibility(View.GONE);
		// Initialize layout widgets
		this.localVersionView = (TextView) this
				.findViewById(R.id.local_version_display);
		this.onlineVersionView = (TextView) this
				.findViewById(R.id.online_version_display);
		this.updateInfoView = (TextView) this
				.findViewById(R.id.recovery_update_info_content);
		this.briefView = (TextView) this
				.findViewById(R.id.recovery_brief_content);
		this.picGallery = (Gallery) this.findViewById(R.id.recovery_pic_gallery);
		this.downloadButton = (Button) this.findViewById(R.id.download_btn);
		// Built from the ic_flash_fail_big bitmap and the current workspace path.
		recoveryIconHelper = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.ic_flash_fail_big), AppPreferences.getCurrentWorkspace(context));

		ArrayList<RecoveryConfig> specs = null;
		// Repeats loadSpecs on the calling thread, at most three times, until it returns at least
		// one spec.
		int attempts = 3;
		do {
			specs = ConfigManager.getInstance(this).getRecoveryConfigs();
		} while((specs == null || specs.size() <= 0) && --attempts > 0);
		
		// If all three tries returned null or an empty list, this block is skipped and
		// selectedRecovery is still null.
		if (specs != null && specs.size() > 0) {
			/*
			 * Traverse all recovery and find the specified recovery
			 */
			this.selectedRecovery = null;
			// The first config with a matching id wins; the break ignores any later config with
			// the same id.
			for (RecoveryConfig spec : specs) {
				if (spec.id == this.defaultId) {
					this.selectedRecovery = spec;
					break;
				}
			}
		}
		// Without a matching spec the page shows no version, brief, update info or pictures.
		if (this.selectedRecovery == null) {
			this.selectedRecovery = new RecoveryConfig();
		}
		
		// The local version line is hidden on this page whatever the data holds.
		this.localVersionView.setVisibility(View.GONE);
		
        // For example, version "3.0" shows the newest_recovery_version_desc text, then "3.0 (",
        // the formatted size from RecoveryInfo.getRecoverySize, and ")"; the version is also
        // stored through RecoveryInfo.setOnlineVersion.
        if (!TextUtils.isEmpty(this.selectedRecovery.version)) {
            this.onlineVersionView.setText(this.getString(R.string.newest_recovery_version_desc)
                    + this.selectedRecovery.version + " ("
                    + Util.formatSize(RecoveryInfo.getRecoverySize(context)) + ")");
            
            RecoveryInfo.setOnlineVersion(context, this.selectedRecovery.version);
            this.onlineVersionView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the view's space in the layout, unlike GONE, which the gallery uses.
            this.onlineVersionView.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(this.selectedRecovery.brief)) {
            this.briefView.setText(this.selectedRecovery.brief);
            this.briefView.setVisibility(View.VISIBLE);
        } else {
            this.briefView.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(this.selectedRecovery.updateInfo)) {
            this.updateInfoView.setText(this.selectedRecovery.updateInfo);
            this.updateInfoView.setVisibility(View.VISIBLE);
        } else {
            this.updateInfoView.setVisibility(View.INVISIBLE);
        }

        // The gallery is shown only when at least one picture URL exists.
        if (this.selectedRecovery.recoveryPicUrls != null && this.selectedRecovery.recoveryPicUrls.length > 0) {
			RecoverySpecGalleryAdapter galleryAdapter = new RecoverySpecGalleryAdapter(this,
					this, this.selectedRecovery.recoveryPicUrls);
			this.picGallery.setAdapter(galleryAdapter);
			this.picGallery.setVisibility(View.VISIBLE);
		} else {
			this.picGallery.setVisibility(View.GONE);
		}

        // The checks run in order: no network first, then an empty recovery URI. Only when both
        // pass is the button enabled and given a click listener; the two disabled states attach no
        // listener.
        if (!Util.isNetworkConnected(context)) {
			this.downloadButton.setEnabled(false);
			this.downloadButton
					.setText(R.string.btn_not_connect_network);
		} else if ("".equals(RecoveryInfo.getRecoveryUri(context))) {
			// An empty string from getRecoveryUri disables the download; a null return is not
			// equal to "" and falls through to the enabled branch.
			this.downloadButton.setEnabled(false);
			this.downloadButton
					.setText(R.string.btn_spec_download_disable);
		} else {
	        this.downloadButton.setEnabled(true);
	        this.downloadButton.setText(R.string.btn_spec_download);
			this.downloadButton
					.setOnClickListener(new RecoverySpecDownloadClickListener(this));
		}
        
    	// Statistics manager start
		StatService.onEvent(context, "Recovery show page", "true");
    	// Statistics manager end
	}

	/* Handle results returned from specified activities */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		// Request code 101 removes this activity from ApplicationManager without finishing it;
		// onDestroy calls removeActivity again later.
		case 101:
	        ApplicationManager.getInstance().removeActivity(this);
			break;
		default:
			break;
		}
	}

	/*
	 * When Activity is called onDestroy, the function is invoked
	 */
	@Override
	protected void onDestroy() {
		ApplicationManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/*
	 * When the current activity loses focus, the function will be called.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		 // Paired with StatService.onResume in onResume.
		 StatService.onPause(this);
	}

	/*
	 * When the current program receives focus, the function will be called.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
