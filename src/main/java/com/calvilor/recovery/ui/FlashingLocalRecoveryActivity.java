/*
 * Runs the local recovery-flashing screen, built from several panels of which the show methods
 * keep one visible at a time. onCreate saves the chosen package path and finds every view.
 * onResume registers FlashingLocalReceiver and calls onFinish, which picks a panel from the status
 * saved in AppPreferences together with the rootPending and rootAvailable flags. Listener objects
 * built here with this activity call back into its package-level methods to start FlashService,
 * check for root, or fetch the root and flash helper APKs. Results come back as broadcasts that
 * edit flashStatus, call the show methods, or post codes 1, 2 and 3 to the handler. The progress
 * dialog and key listener are static, so they outlive an instance and are rebuilt when they belong
 * to another one.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.service.FlashService;
import com.calvilor.recovery.ui.keys.FinishCallback;
import com.calvilor.recovery.utils.ActivityStatusHolder;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.RootChecker;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.AppInfoDialog;
import com.calvilor.recovery.widget.CustomToast;
import com.calvilor.recovery.widget.DownloadProgressDialog;

import java.io.File;

public class FlashingLocalRecoveryActivity extends Activity implements FinishCallback {
	static final String TAG = FlashingLocalRecoveryActivity.class.getSimpleName();
	/**
	 * Set to this in onCreate; the receiver and the download helpers use it, so none of them may
	 * run before onCreate.
	 */
	Context context;
	private int delayMillis = 2000;
	
	/**
	 * The panels hidden together by hideAllDivs; every show method calls that first, which keeps a
	 * single panel visible.
	 */
	private LinearLayout confirmFlashDiv;
	private LinearLayout rebootConfirmDiv;
	LinearLayout flashErrDiv;
    private LinearLayout appRootDiv;
    private LinearLayout phoneRootDiv;
    LinearLayout flashingRecoveryDiv;
    LinearLayout restartingDiv;
    
	private Button localFlashButton;
	private Button reselectButton;
	private Button cancelRebootButton;
	private Button confirmRebootButton;
	Button goToSelectionButton;
	private Button retryRootButton;
	private Button appFailedHelpButton;
	private Button rootFailedHelpButton;
	
	private TextView confirmFlashFilePath;
    TextView flashErrInfo;
    TextView phoneRootFailed;
	
	// UI
	private TextView modelTitle;
	
	private FlashingLocalReceiver localReceiver = null;
	
	private ActivityStatusHolder statusHolder;
	
	/**
	 * Starts true so onFinish first chooses a panel by saved status; checkRoot and onFinish clear
	 * it when no su binary is found.
	 */
	boolean rootPending = true;
	/**
	 * Becomes true after a failed root check; together with flashSucceeded it lets the back key
	 * exit without the cancel dialog.
	 */
	boolean installPending = false;
	boolean rootAvailable = true;
	/**
	 * Read by the receiver when a download completes, to tell a root app download from a flash app
	 * download.
	 */
	boolean downloadingRootApp = true;
	
	/**
	 * Shared by every instance and written by the receiver's progress updates; null means no
	 * download dialog is open.
	 */
	static DownloadProgressDialog progressDialog;
    /**
     * Rebuilt whenever its activity field points at another instance, so key events reach the
     * current screen.
     */
    static DialogKeyListener keyListener;
    
    /**
     * In-memory copy of the status in AppPreferences, re-read before each decision that uses it.
     */
    int flashStatus;
    boolean flashSucceeded = false;
    
    ImageView downloadingPicture;
    CustomToast toast;
    
    /**
     * Needs onCreate to have looked up every panel; calling it earlier throws a
     * NullPointerException.
     */
    final void hideAllDivs() {
        this.confirmFlashDiv.setVisibility(View.GONE);
        this.rebootConfirmDiv.setVisibility(View.GONE);
        this.flashErrDiv.setVisibility(View.GONE);
        this.appRootDiv.setVisibility(View.GONE);
        this.phoneRootDiv.setVisibility(View.GONE);
        this.flashingRecoveryDiv.setVisibility(View.GONE);
        this.restartingDiv.setVisibility(View.GONE);
    }
	
	final void showPhoneRootError() {
	    hideAllDivs();
	    // Resets the text because isSdcardReady and isNetworkReady may have written their own
	    // messages into the same TextView.
	    this.phoneRootFailed.setText(R.string.phone_not_root);
	    this.phoneRootDiv.setVisibility(View.VISIBLE);
	}
	
	final void showAppRootDiv() {
	    hideAllDivs();
	    this.appRootDiv.setVisibility(View.VISIBLE);
	}
	
	/*
	 * Restore the local flags.
	 */
	final void restoreState() {
		// Clears the saved flags and drops this activity from ApplicationManager; used on exit and
		// when back is allowed to leave.
		AppPreferences.setHasError(context, false);
		ApplicationManager.getInstance().removeActivity(this);
		
		AppPreferences.setContinueDownload(context, false);
		AppPreferences.clearShowingNotification(context);
		AppPreferences.setPackageFromLocal(context, false);
	}

	
	/*
	 * Check if the SDCard is available.
	 */
	final boolean isSdcardReady() {
	    boolean sdcardReady = true;
	    // On failure it only changes the phone-root text; showing the panel is left to the caller.
	    if (!Util.isSdcardAvailable(this.context)) {
	        this.phoneRootFailed.setText(this.context.getString(R.string.sdcard_err_cannot_find));
	        sdcardReady = false; 
	    }
	    return sdcardReady;
	}
	
	/*
	 * Check if the network is ready.
	 */
	final boolean isNetworkReady() {
	    boolean networkReady = true;
	    if (!Util.isNetworkConnected(this.context)) {
	        this.phoneRootFailed.setText(this.context.getString(R.string.network_unuse));
	        networkReady = false;
	    }
	    return networkReady;
	}
	
	final DownloadProgressDialog createProgressDialog() {
	    DownloadProgressDialog d = new DownloadProgressDialog(this);
	    // The quit listener is bound to this particular dialog so it can dismiss the dialog it
	    // belongs to.
	    d.setQuitListener(new LocalCancelDownloadListener(this, d));
	    if (keyListener == null || keyListener.activity != this) {
	        keyListener = new DialogKeyListener(this);
	    }
        d.setOnKeyListener(keyListener);	        
	    return d;
	}
	
	/*
	 * Start the install service.
	 */
	final void startInstallService() {
	    Intent installServiceIntent = new Intent(this, FlashService.class);                 
	    installServiceIntent.setAction("com.calvilor.recovery.install");
	    startService(installServiceIntent);
	}
	
	final AppInfoDialog createCancelDialog() {
	    // OK goes to the cancel-flash listener and cancel only dismisses; it is shown by the back
	    // key when the status is 1150.
	    AppInfoDialog d = new AppInfoDialog(context);
	    d.setTitle(this.getString(R.string.sure_to_cancel_flash_recovery));
	    d.setMessage(this.getString(R.string.sure_to_cancel_flash_recovery_info));
        d.setOkListener(new LocalDialogCancelListener(this, d));
        d.setCancelListener(new LocalDialogDismissListener(this, d));
	    return d;
	}
	
	/*
	 * Launch the root app if installed, otherwise use the downloaded copy or download it.
	 */
	void launchRootApp(String packageName) {
	    // An installed root app is launched directly. Otherwise, when both the SD card and the
	    // network are available, a valid copy in the workspace is installed through message 3, or
	    // a fresh download is started. If either check fails, only an error message is written.
	    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
	    if (launchIntent != null) {
	        startActivity(launchIntent);
	    } else if (isSdcardReady() && isNetworkReady()) {
	        this.phoneRootFailed.setText(this.context.getString(R.string.phone_not_root));
	        // Nulled so a new dialog is always created below for the root app download.
	        progressDialog = null;
	        String apkPath = AppPreferences.getCurrentWorkspace(context) + "DingDongRoot.apk";
	        File apkFile = new File(apkPath);
	        PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(apkPath,
	                PackageManager.GET_ACTIVITIES);
	        // A copy is reused only when the file exists, the saved downloaded flag is set and the
	        // package manager can parse it as an archive; any one failing forces a new download.
	        if (apkFile.exists() && AppPreferences.isRootAppDownloaded(context) && archiveInfo != null) {
	            Message msg = handler.obtainMessage(3);
	            handler.sendMessage(msg);
	        } else {
	            if (progressDialog == null) {
	                progressDialog = createProgressDialog();
	            }
	            // Set before the download starts so the complete broadcast sends message 3 rather
	            // than message 2.
	            downloadingRootApp = true;
	            progressDialog.show();
	            progressDialog.setTitleText(context.getString(R.string.download_rootapp));
	            progressDialog.showInfo();
	            Util.startDownload(context, apkPath, "https://files.example/recovery/DingDongRoot.apk");
	        }
	    }
	}
	
	/*
	 * Use the downloaded flash app if it is valid, otherwise download it.
	 */
	void downloadFlashApp() {
	    String apkPath = AppPreferences.getCurrentWorkspace(context) + "BaiduFlash.apk";
	    File apkFile = new File(apkPath);
	    PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(apkPath,
	            PackageManager.GET_ACTIVITIES);
	    // Same three checks as for the root app; a valid copy is handed to the handler as message
	    // 2.
	    if (apkFile.exists() && AppPreferences.isFlashAppDownloaded(context) && archiveInfo != null) {
	        Message msg = handler.obtainMessage(2);
	        handler.sendMessage(msg);
	    } else {
	        // Unlike launchRootApp, an existing dialog is kept unless it belongs to another
	        // activity.
	        if (progressDialog == null || progressDialog.getOwnerActivity() != this) {
	            progressDialog = createProgressDialog();
	        }
	        downloadingRootApp = false;
	        progressDialog.show();
	        progressDialog.setTitleText(context.getString(R.string.download_flashapp));
	        progressDialog.showInfo();
	        Util.startDownload(context, apkPath, "https://files.example/recovery/FlashApp.apk");
	    }
	}
	
	/*
	 * Returns whether the package can be launched; if not, checks the SD card and the network.
	 */
	boolean isAppInstalled(String packageName) {
	    boolean installed;
	    // A package counts as installed only if it has a launch intent. When it does not, the SD
	    // card and network checks run for their side effect on the phone-root text, and the
	    // network check is skipped if the SD card is missing.
	    if (getPackageManager().getLaunchIntentForPackage(packageName) != null) {
	        installed = true;
	    } else {
	        if (isSdcardReady()) {
	            isNetworkReady();
	        }
	        installed = false;
	    }
	    return installed;
	}
	
	void clearRootPending() {
	    rootPending = false;
	}
	
	static void clearProgressDialog() {
	    progressDialog = null;
	}
	
	void showFlashingDiv() {
	    hideAllDivs();
	    // Both progress panels animate the same downloadingPicture view.
	    AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.loading_anim);
	    this.downloadingPicture.startAnimation(animation);
	    this.flashingRecoveryDiv.setVisibility(View.VISIBLE);
	}
	
	void showRestartingDiv() {
	    hideAllDivs();
	    AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.loading_anim);
	    this.downloadingPicture.startAnimation(animation);
	    this.restartingDiv.setVisibility(View.VISIBLE);
	}
	
	/*
	 * Ask the service to reboot into recovery.
	 */
	void startRebootRecoveryService() {
	    Intent rebootIntent = new Intent(this, FlashService.class);
	    rebootIntent.setAction("com.calvilor.recovery.reboot.recovery");
	    startService(rebootIntent);
	}
	
	/*
	 * Returns true if the device has root, otherwise shows the root error.
	 */
	boolean checkRoot() {
	    // On failure the flags become rootPending=false, installPending=true and
	    // rootAvailable=false, so the next onFinish checks for root again and the back key exits.
	    // On success they return to their starting values.
	    boolean rooted = false;
	    rootPending = false;
	    installPending = true;
	    if (!RootChecker.hasSuBinary()) {
	        rootAvailable = false;
	        this.showPhoneRootError();
	    } else {
	        rootAvailable = true;
	        rootPending = true;
	        installPending = false;
	        rooted = true;
	    }
	    return rooted;
	}
	
	/**
	 * OK starts the flash app download listener and cancel goes to the ignore-download listener.
	 */
	AppInfoDialog createRebootSuccessDialog() {
	    AppInfoDialog d = new AppInfoDialog(this);
	    d.setTitle(this.getString(R.string.flash_success_reboot_recovery));
	    d.setMessage(this.getString(R.string.flash_success_reboot_recovery_info));
	    d.setOkText(this.getString(R.string.dialog_install));
	    d.setCancelText(this.getString(R.string.dialog_not_install));
	    d.setIconResource();
	    d.setAppName(this.getString(R.string.flashapp_name));
	    d.setAppSize(this.getString(R.string.dialog_app_size));
	    d.setAppCount(this.getString(R.string.dialog_app_count));
	    d.setOkListener(new FlashAppDownloadClickListener(this, d));
	    d.setCancelListener(new LocalIgnoreDownloadListener(this, d));
	    return d;
	}
	
	void showInstallFlashAppDialog() {
	    // Closes any download dialog first so the install prompt is not hidden under it.
	    if (progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	    }
	    AppInfoDialog d = new AppInfoDialog(this);
	    d.setTitle(this.context.getString(R.string.install_flashapp));
	    d.setMessage(this.context.getString(R.string.install_flashapp_info));
	    d.setOkListener(new FlashAppInstallClickListener(this, d));
	    d.setCancelListener(new DismissClickListener(this, d));
	    // Same key listener reuse rule as createProgressDialog.
	    if (keyListener == null || keyListener.activity != this) {
	        keyListener = new DialogKeyListener(this);
	    }
	    d.setOnKeyListener(keyListener);
	    d.setCancelText(this.context.getString(R.string.software_cancel_btn_text));
	    d.show();
	}
	
	void showInstallRootAppDialog() {
	    if (progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	    }
	    AppInfoDialog d = new AppInfoDialog(this);
	    d.setTitle(this.context.getString(R.string.install_easyroot));
	    d.setMessage(this.context.getString(R.string.install_easyroote_info));
	    d.setOkListener(new InstallRootAppListener(this, d));
	    d.setCancelListener(new RootDialogDismissListener(this, d));
	    if (keyListener == null || keyListener.activity != this) {
	        keyListener = new DialogKeyListener(this);
	    }
	    d.setOnKeyListener(keyListener);
	    d.setCancelText(this.context.getString(R.string.software_cancel_btn_text));
	    d.show();
	}
	
	void showFlashErrDiv() {
	    hideAllDivs();
	    this.flashErrDiv.setVisibility(View.VISIBLE);
	}
	
	void showRebootErrDiv() {
	    hideAllDivs();
	    // Changes the shared error panel's text and button label; showFlashErrDiv does not set
	    // them back.
	    this.flashErrInfo.setText(R.string.reboot_unknow_err);
	    this.goToSelectionButton.setText(R.string.btn_spec_cancel);
	    this.flashErrDiv.setVisibility(View.VISIBLE);
	}
	
	void setFlashSucceeded() {
	    flashSucceeded = true;
	}
	
	/**
	 * Built when the object is constructed, before onCreate, and given to every button on the
	 * screen.
	 */
	private View.OnClickListener clickListener = new LocalFlashClickListener(this);

	/* 
	 * Show the correct div according to the activity's current status.
	 */
    @Override
	public final void onFinish() {
        // Re-reads the saved status. While rootPending is set, 1150 shows the confirm panel with
        // the saved path, 1147 and 1148 show the root panel, 1146 shows reboot confirm, and any
        // other value leaves the panels as they are.
        flashStatus = AppPreferences.getActivityStatus(context);
		if (rootPending) {
            switch (flashStatus) {
            case 1150:
                hideAllDivs();
                this.confirmFlashFilePath.setText(this.context.getString(R.string.local_flash_path) + 
                        AppPreferences.getLocalPackageFilePath(context));
                this.confirmFlashDiv.setVisibility(View.VISIBLE);
                break;
            case 1147:
            case 1148:
                this.showAppRootDiv();
                break;
            case 1146:
                this.showRebootConfirm();
                break;
            default:
                break;
            }
        } else if (!rootAvailable) {
            // Reached only after a failed root check. If the user has since rooted the device,
            // resuming finds the su binary, resets the flags and starts the install service. If
            // rootPending is false but root is available, nothing happens.
            rootPending = false;
            installPending = true;
            if (!RootChecker.hasSuBinary()) {
                rootAvailable = false;
                this.showPhoneRootError();
            } else {
                rootAvailable = true;
                rootPending = true;
                installPending = false;
            }
            if (rootAvailable) {
                this.startInstallService();
            }
        }
	}
	
    public final void showRebootConfirm() {
        this.hideAllDivs(); 
        this.rebootConfirmDiv.setVisibility(View.VISIBLE);
    }
	
    public final void exitApp() {
	    // restoreState must run before finish so the saved flags are cleared even though this
	    // instance is going away.
	    restoreState();
	    this.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only request 100 with RESULT_OK. It saves the returned path and opens a new
		// instance of this screen, while the current one stays open.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            String filePath = data.getStringExtra("com.calvilor.recovery.file.path");
            if (filePath != null) {
                AppPreferences.setLocalPackageFilePath(context, data
                        .getStringExtra("com.calvilor.recovery.file.path"));
                startActivity(new Intent(context, FlashingLocalRecoveryActivity.class));
                AppPreferences.setPackageFromLocal(context, true);
                
                StatService.onEvent(context, "Choose local recovery", data
                        .getStringExtra("com.calvilor.recovery.file.path"));
        
            }
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
        // The path extra is optional; without it the path saved earlier is kept and shown by
        // onFinish.
        AppPreferences.setPackageFromLocal(context, true);
        String filePath = getIntent().getStringExtra("com.calvilor.recovery.file.path");
        
        if (filePath != null) {
            AppPreferences.setLocalPackageFilePath(context, filePath);
        }
        
        // Android requires window features to be requested before setContentView; the custom title
        // layout can only be set after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_flashing_local_recovery);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		
		ImageView ab_button = (ImageView) this.findViewById(R.id.ab_back_icon);
		TextView ab_text = (TextView) this.findViewById(R.id.ab_title);
		ImageView ab_right_btn = (ImageView) this.findViewById(R.id.ab_right_btn);		
		ab_button.setVisibility(View.VISIBLE);
		this.findViewById(R.id.ab_back_area).setOnClickListener(new LocalBackAreaListener(this));
		ab_text.setText(R.string.select_local_recovery_title);	
		ab_right_btn.setVisibility(View.GONE);
		
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        ApplicationManager.getInstance().addActivity(this);
		statusHolder = ActivityStatusHolder.getInstance(context);
		
        confirmFlashDiv = (LinearLayout) findViewById(R.id.local_confirm_flash_div);
        
        localFlashButton = (Button) findViewById(R.id.local_flash_btn);
        reselectButton = (Button) findViewById(R.id.local_reselect_btn);
        localFlashButton.setOnClickListener(clickListener);
        reselectButton.setOnClickListener(clickListener);
		
        confirmFlashFilePath = (TextView) findViewById(R.id.local_confirm_flash_file_path);
        
		rebootConfirmDiv = (LinearLayout) findViewById(R.id.local_confirm_reboot_div);
        
        cancelRebootButton = (Button) findViewById(R.id.local_cancel_reboot_btn);
        confirmRebootButton = (Button) findViewById(R.id.local_confirm_reboot_btn);
        cancelRebootButton.setOnClickListener(clickListener);
        confirmRebootButton.setOnClickListener(clickListener);
        
        flashErrDiv = (LinearLayout) findViewById(R.id.local_flash_err_div);
        flashErrInfo = (TextView) findViewById(R.id.local_flash_err_info);
            
		goToSelectionButton = (Button) findViewById(R.id.local_go_to_selection);
		goToSelectionButton.setOnClickListener(clickListener);
		
	    appRootDiv = (LinearLayout) findViewById(R.id.app_root_div);
	    
	    retryRootButton = (Button) findViewById(R.id.retry_get_root_permission);
	    appFailedHelpButton = (Button) findViewById(R.id.app_failed_help);
	    retryRootButton.setOnClickListener(clickListener);
	    appFailedHelpButton.setOnClickListener(clickListener);
	    
	    phoneRootDiv = (LinearLayout) findViewById(R.id.phone_root_div);
	    
	    rootFailedHelpButton = (Button) findViewById(R.id.root_failed_help);
	    rootFailedHelpButton.setOnClickListener(clickListener);
	    phoneRootFailed = (TextView) findViewById(R.id.phone_root_failed);
        
        flashingRecoveryDiv = (LinearLayout) findViewById(R.id.local_flashing_recovery_div);
        restartingDiv = (LinearLayout) findViewById(R.id.local_restarting_div);
        
		downloadingPicture = (ImageView) findViewById(R.id.local_downloading_picture);
			
		// default: no spinning window
		hideAllDivs();
		
		// Model name
		modelTitle = (TextView) findViewById(R.id.flashing_model_titlebar);
		modelTitle.setText(Util.readBuildProperty("ro.product.model"));
		
		// Raises any stored status below 1150 to 1150, so 1146 becomes 1150 while 1151 is kept.
		// This holder is a separate object from the AppPreferences status that onFinish reads.
		int status = statusHolder.getStatus();
		if (status < 1150) {
            status = 1150;
        }
		statusHolder.setStatus(status);
		AppPreferences.setContinueDownload(context, false);
	}
	
	/**
	 * Created when the object is built, so receiver messages can be posted as soon as the receiver
	 * is registered.
	 */
	Handler handler = new LocalFlashingHandler(this);
	

	@Override
	public void onDestroy() {
		if (localReceiver != null) {
			// Cleared after unregistering, because onResume only registers a receiver while this
			// field is null.
			unregisterReceiver(localReceiver);
            localReceiver = null;
		}
		ApplicationManager.getInstance().removeActivity(this);		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
		    flashStatus = AppPreferences.getActivityStatus(context);
			// Back leaves through restoreState and default handling only after a failed root check
			// or a successful flash. Otherwise status 1150 asks for confirmation, and the method
			// returns false without calling super.
			if (installPending || flashSucceeded) {
				restoreState();
				handled = super.onKeyDown(keyCode, event);
				break;
            } else {
                if (flashStatus == 1150) {
                    AppInfoDialog d = createCancelDialog();
                    d.show();
                }
                break;
            }
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		
		return handled;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
        // Registered once per instance and never removed in onPause, so broadcasts still reach a
        // paused screen.
        if (localReceiver == null) {
            localReceiver = new FlashingLocalReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.calvilor.recovery.download.complete");
            filter.addAction("com.calvilor.recovery.download.progress");
            filter.addAction("com.calvilor.recovery.download.speed");
            filter.addAction("com.calvilor.recovery.flash.fail");
            filter.addAction("com.calvilor.recovery.reboot.fail");
            filter.addAction("com.calvilor.recovery.flash.success");
            
            this.registerReceiver(localReceiver, filter);
        }
        
        // Redraws the panels on every resume from the saved status, which the receiver may have
        // changed while the screen was away.
        onFinish();
		StatService.onResume(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
