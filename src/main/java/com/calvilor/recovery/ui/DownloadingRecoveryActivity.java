/*
 * Drives one screen that downloads a recovery image, checks its digest and hands flashing and
 * rebooting to FlashService. It switches among eight panels according to a numeric status kept in
 * AppPreferences. updateUI is the hub: it reads the stored status, moves checkpoint 1138 to 1140
 * and checkpoint 1124 to 1126, and starts the matching FlashService action. onCreate rewinds
 * interrupted states, and onResume registers the broadcast receiver before calling updateUI. The
 * canUpdateUI and uiBlocked flags let error paths freeze the screen and change what the back key
 * does. Static helpers take the activity as an argument and share one progress dialog and one
 * back-key listener across instances.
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
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.service.FlashService;
import com.calvilor.recovery.update.RecoveryInfo;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.RootChecker;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.AppInfoDialog;
import com.calvilor.recovery.widget.DownloadProgressDialog;

import java.io.File;

/**
 * Screen state comes from the stored status plus a few in-memory flags. Most helpers are static or
 * package-private and take the activity explicitly, which lets the listener, handler and receiver
 * classes created here call them.
 */
public class DownloadingRecoveryActivity extends Activity  {
    static final String TAG = DownloadingRecoveryActivity.class.getSimpleName();

    /**
     * Assigned to this in onCreate. Every preference, string and package lookup goes through it,
     * so it must not be used before onCreate runs.
     */
    Context context;
    private LinearLayout downloadLayout;
    private ProgressBar downloadProgressBar;
    private TextView downloadSizeText;
    private TextView downloadPercentText;
    private TextView romInfoText;
    TextView downloadSpeedText;
    private TextView verifyDigestFailedInfoText;
    private TextView verifyDigestFailedTipText;
    TextView downloadFailedInfoText;
    TextView downloadFailedTipText;
    TextView phoneRootFailedText;
    TextView flashErrInfoText;
    TextView flashErrTipText;
    Button pauseButton;

    LinearLayout flashErrorLayout;

    LinearLayout downloadErrorLayout;

    // view to show downloading animation
    ImageView loadingPicture;

    /**
     * Set to false once no su binary is found. While the screen is frozen, updateUI then retries
     * validateDownloadState instead of returning at once.
     */
    boolean rootAvailable = true;
    /**
     * Created and registered in onResume only while null, then unregistered and cleared in
     * onDestroy, so each instance registers at most one receiver.
     */
    private DownloadingRecoveryReceiver downloadReceiver = null;
    /**
     * Restored in onCreate from AppPreferences.isContinueDownload. While it is true, the 1138
     * branch of updateUI shows the saved progress and sends no download intent.
     */
    boolean paused = false;

    // true if downloading root app, false if downloading flash app
    boolean downloadingRootApp = true;

    /**
     * if set to true, recovery is flashed, prompt for reboot
     */
    boolean flashSucceeded = false;
    
    /**
     * Byte count formatted with Util.formatSize and shown as the left side of the size text in
     * status 1140.
     */
    long currentSize;
    /**
     * Percentage pushed into the progress bar by the 1126 and 1140 branches. It is reset to 0 on
     * entering verification or a fresh download.
     */
    int progress;
    
    /** progressbar progress before   pause */
    private int savedProgress;
    /** downloadSizeText before   pause */
    private String savedProgressText;

    /** local application status */
    int status;

    /**
     * Sent as the label of the download-failure StatService event in showError, for statuses 1138
     * and 1140 only.
     */
    String failureReason; // debug string, used for getting failure reason
    
    private LinearLayout appRootLayout;
    private LinearLayout phoneRootLayout;
    private LinearLayout verifyDigestErrLayout;

    // when it is false, the ui is not updated by status
    boolean canUpdateUI = true;
    /**
     * Set while an error or a root check blocks the flow. When true, the back key resets state and
     * leaves at once instead of opening a confirmation dialog.
     */
    boolean uiBlocked = false;
    
    // button to retry get root permission
    private Button retryRootButton;
    private Button goToMainButton;
    // help for error when get root permission
    private Button appFailedHelpButton;
    // help for error when phone is not rooted
    private Button rootFailedHelpButton;

    LinearLayout restartingLayout;

    LinearLayout flashingRecoveryLayout;


    private Button verifyDigestCancelButton;
    private Button redownloadButton;

    private Button cancelButton;
    // confirm reboot recovery
    private Button confirmRebootButton;
    // cancel reboot recovery
    private Button cancelRebootButton;

    private Button retryDownloadButton;
    private Button cancelFlashPhoneButton;
    // after download finished, user clicks this buttons to flash recovery
    private Button flashRecoveryButton;

    /**
     * One listener shared by all instances and all dialogs. Each helper rebuilds it whenever its
     * activity field differs from the caller, so dialogs in a new instance get a listener bound to
     * that instance.
     */
    static BackKeyDismissListener keyListener;

    /**
     * Result code passed to setResult in onDestroy.
     */
    private static final int BACK_TO_MAIN_PAGE = 101;

    private TextView modelTitle;

    /**
     * A single listener instance serves every button in the layout. It is built during field
     * initialization with this, before onCreate has looked up any views.
     */
    private View.OnClickListener clickListener = new DownloadButtonListener(this);

    /**
     * downloadFlashApp posts message 2 and launchOrDownloadRootApp posts message 3 to it when the
     * APK is already on disk.
     */
    Handler handler = new DownloadingHandler(this);

    /**
     * Static so that the static helpers can share it. downloadFlashApp replaces it when its owner
     * activity differs from the caller, and clearProgressDialog drops the reference.
     */
    static DownloadProgressDialog progressDialog;

    /**
     * Installs the flash app if it has been downloaded, else downloads it.
     */
    static void downloadFlashApp(DownloadingRecoveryActivity activity) {
        // The path is the workspace string with a fixed file name appended, so the workspace value
        // must end with a path separator for the file to land inside it.
        String apkPath = String.valueOf(AppPreferences.getCurrentWorkspace(activity.context))
                + "BaiduFlash.apk";
        File apkFile = new File(apkPath);
        PackageInfo archiveInfo = activity.context.getPackageManager()
                .getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        // The APK counts as ready only when three checks agree: the file exists, the preference
        // marks it downloaded, and PackageManager can parse it as an archive. A truncated file
        // fails the last check and leads to a fresh download over the same path.
        if (apkFile.exists() && AppPreferences.isFlashAppDownloaded(activity.context)
                && archiveInfo != null) {
            Message msg = activity.handler.obtainMessage(2);
            activity.handler.sendMessage(msg);
        } else {
            // The existing dialog is reused only if getOwnerActivity returns this activity.
            // Otherwise a new one is built through createProgressDialog, which also binds the
            // back-key listener.
            if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
                progressDialog = activity.createProgressDialog();
            }
            // Set to false before the download starts, recording that the running download is for
            // the flash app rather than the root app.
            activity.downloadingRootApp = false;
            progressDialog.show();
            progressDialog.setTitleText(activity.context.getString(R.string.download_flashapp));
            progressDialog.showInfo();
            Util.startDownload(activity.context, apkPath,
                    "https://apps.example/recovery/dingdong/BaiduFlash.apk");
        }
    }

    /**
     * Starts the root app if it is installed, else installs or downloads it.
     */
    static void launchOrDownloadRootApp(DownloadingRecoveryActivity activity,
            String packageName) {
        // Checks run in this order. An installed package is launched. Otherwise a missing SD card,
        // then a missing network connection, only changes the phone-root text and stops. Only
        // after both pass is the APK reused or downloaded.
        Intent launchIntent = activity.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            StatService.onEvent(activity.context, "Root app already installed", "");
            activity.startActivity(launchIntent);
        } else if (!Util.isSdcardAvailable(activity.context)) {
            activity.phoneRootFailedText.setText(
                    activity.context.getString(R.string.sdcard_err_cannot_find));
        } else if (!Util.isNetworkConnected(activity.context)) {
            activity.phoneRootFailedText.setText(
                    activity.context.getString(R.string.network_unuse));
        } else {
            activity.phoneRootFailedText.setText(
                    activity.context.getString(R.string.phone_not_root));
            // The shared dialog is dropped first, so the root-app download always gets a dialog
            // newly created for this activity.
            progressDialog = null;
            String apkPath = String.valueOf(AppPreferences.getCurrentWorkspace(activity.context))
                    + "DingDongRoot.apk";
            File apkFile = new File(apkPath);
            PackageInfo archiveInfo = activity.context.getPackageManager()
                    .getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            // Same three-part readiness test as for the flash app. When it passes, message 3 is
            // posted instead of downloading again.
            if (apkFile.exists() && AppPreferences.isRootAppDownloaded(activity.context)
                    && archiveInfo != null) {
                Message msg = activity.handler.obtainMessage(3);
                activity.handler.sendMessage(msg);
            } else {
                if (progressDialog == null) {
                    progressDialog = activity.createProgressDialog();
                }
                // true marks the running download as the root-app one, the opposite of what
                // downloadFlashApp sets.
                activity.downloadingRootApp = true;
                progressDialog.show();
                progressDialog.setTitleText(activity.context.getString(R.string.download_rootapp));
                progressDialog.showInfo();
                Util.startDownload(activity.context, apkPath,
                        "https://apps.example/recovery/dingdong/DingDongRoot.apk");
            }
        }
    }

    /**
     * Returns true only when the path names an existing regular file and File.delete succeeds.
     * Directories and missing paths give false without touching anything.
     */
    static boolean deleteLocalFile(String filePath) {
        File file = new File(filePath);
        boolean deleted;
        if (file.isFile() && file.exists()) {
            deleted = file.delete();
        } else {
            deleted = false;
        }
        return deleted;
    }

    /**
     * Installation is inferred from whether PackageManager returns a launch intent, so a package
     * with no launcher activity reports false. A positive result also records a StatService event.
     */
    static boolean isFlashAppInstalled(DownloadingRecoveryActivity activity,
            String packageName) {
        boolean installed;
        if (activity.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
            StatService.onEvent(activity.context, "Flash app already installed", "");
            installed = true;
        } else {
            installed = false;
        }
        return installed;
    }

    /**
     * Only drops the static reference; a dialog that is showing is not dismissed.
     */
    static void clearProgressDialog() {
        progressDialog = null;
    }

    /**
     * hideAllLayouts runs first so only the flashing panel is visible. The loaded animation is
     * cast to AnimationSet, so the loading_anim resource must have a set as its root or a
     * ClassCastException is thrown.
     */
    static void showFlashingRecovery(DownloadingRecoveryActivity activity) {
        activity.hideAllLayouts();
        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(activity,
                R.anim.loading_anim);
        activity.loadingPicture.startAnimation(animation);
        activity.flashingRecoveryLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Re-reads status first so that showError picks the right title. Order of checks: a Wi-Fi
     * connection passes; otherwise the Wi-Fi-only preference fails; otherwise missing mobile data
     * fails; otherwise it passes. Every failure also clears canUpdateUI. Example: Wi-Fi radio on
     * but not connected, mobile data off, Wi-Fi-only off gives network_unstable.
     */
    final boolean checkNetworkAvailable() {
        status = AppPreferences.getActivityStatus(context);
        if (Util.isWifiConnected(context)) {
            return true;
        }
        if (AppPreferences.isWifiOnlyDownload(context)) {
            canUpdateUI = false;
            showError(R.string.no_available_wlan);
            return false;
        }
        if (!Util.isMobileConnected(context)) {
            canUpdateUI = false;
            if (Util.isWifiEnabled(context)) {
                // wifi is on, but not connected
                showError(R.string.network_unstable);
            } else {
                showError(R.string.network_unuse);
            }
            return false;
        }

        // reach here when mobile data is connected
        return true;
    }
    
    /**
     * Maps the storage code from Util.getStorageCode. Codes 501 and 503 each show their own error,
     * clear canUpdateUI and return false. Code 500 and any other value return true with no UI
     * change.
     */
    private boolean checkSdcard() {
        int sdcardStatus = Util.getStorageCode(context);
        boolean exists = true;
        
        switch (sdcardStatus) {
            case 500:
                break;
            case 501:
                showError(R.string.sdcard_err_used_as_udisk);
                exists = false;
                canUpdateUI = false;
                break;
            case 503:
                showError(R.string.sdcard_err_cannot_find);
                exists = false;
                canUpdateUI = false;
                break;
            default:
                break;
        }
        return exists;
    }
    
    /**
     * Returns false without a second message when checkSdcard has already shown its error. Free
     * space is compared with the recovery size only in statuses 1138 and 1140; any other status
     * passes once the card check does. A shortfall shows no_enough_space and freezes the UI.
     */
    final boolean checkFreeSpace() {
        boolean hasEnoughSpace = false;

        if (checkSdcard()) {
            hasEnoughSpace = true;
            if (status == 1140 || status == 1138) {
                if (!Util.hasEnoughSpace(
                        Util.getRecoveryFilePath(this.context),
                        RecoveryInfo.getRecoverySize(this.context))) {
                    hasEnoughSpace = false;
                }
            }
            if (!hasEnoughSpace) {
                showError(R.string.no_enough_space);
                canUpdateUI = false;
            }
        }

        return hasEnoughSpace;
    }

    /**
     * Every panel switch starts here. A new panel added to the layout must also be hidden here, or
     * it stays visible next to whichever panel is shown afterwards.
     */
    final void hideAllLayouts() {
        downloadLayout.setVisibility(View.GONE);
        downloadErrorLayout.setVisibility(View.GONE);
        restartingLayout.setVisibility(View.GONE);
        flashingRecoveryLayout.setVisibility(View.GONE);
        appRootLayout.setVisibility(View.GONE);
        phoneRootLayout.setVisibility(View.GONE);
        verifyDigestErrLayout.setVisibility(View.GONE);
        flashErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Same pattern as showFlashingRecovery but for the restarting panel. Both reuse
     * loadingPicture, and startAnimation replaces any animation already running on it.
     */
    static void showRestarting(DownloadingRecoveryActivity activity) {
        activity.hideAllLayouts();
        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(activity,
                R.anim.loading_anim);
        activity.loadingPicture.startAnimation(animation);
        activity.restartingLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Used by both root-check paths. Callers set rootAvailable, canUpdateUI and uiBlocked
     * themselves.
     */
    final void showPhoneNotRoot() {
        hideAllLayouts();
        // 手机未获得ROOT权限
        phoneRootFailedText.setText(R.string.phone_not_root);
        phoneRootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only starts the service with the reboot action. The receiver registered in onResume listens
     * for the reboot.fail action.
     */
    static void startRebootRecoveryService(DownloadingRecoveryActivity activity) {
        Intent rebootIntent = new Intent(activity, FlashService.class);
        rebootIntent.setAction("com.calvilor.recovery.reboot.recovery");
        activity.startService(rebootIntent);
    }
    
    /**
     * updateUI shows this panel for statuses 1147 and 1148.
     */
    final void showRootLayout() {
        hideAllLayouts();
        appRootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Freezes the UI and sets uiBlocked before testing. Both flags are restored, and true is
     * returned, only when the su binary is present. Without it they stay set, so the back key
     * leaves directly and updateUI stops at its canUpdateUI guard.
     */
    static boolean checkRootPermission(DownloadingRecoveryActivity activity) {
        boolean rooted = false;
        activity.canUpdateUI = false;
        activity.uiBlocked = true;
        if (!RootChecker.hasSuBinary()) {
            activity.rootAvailable = false;
            activity.showPhoneNotRoot();
        } else {
            activity.rootAvailable = true;
            activity.canUpdateUI = true;
            activity.uiBlocked = false;
            rooted = true;
        }
        return rooted;
    }

    /**
     * Builds the dialog without showing it. Both button listeners receive the activity and the
     * dialog itself.
     */
    static AppInfoDialog createRebootRecoveryDialog(DownloadingRecoveryActivity activity) {
        AppInfoDialog dialog = new AppInfoDialog(activity);
        dialog.setTitle(activity.getString(R.string.flash_success_reboot_recovery));
        dialog.setMessage(activity.getString(R.string.flash_success_reboot_recovery_info));
        dialog.setOkText(activity.getString(R.string.dialog_install));
        dialog.setCancelText(activity.getString(R.string.dialog_not_install));
        dialog.setIconResource();
        dialog.setAppName(activity.getString(R.string.flashapp_name));
        dialog.setAppSize(activity.getString(R.string.dialog_app_size));
        dialog.setAppCount(activity.getString(R.string.dialog_app_count));
        dialog.setOkListener(new ConfirmDownloadListener(activity, dialog));
        dialog.setCancelListener(new IgnoreDownloadListener(activity, dialog));
        return dialog;
    }
    
    /**
     * Asks FlashService for the install action with no extras. updateUI calls this only while
     * frozen with root previously unavailable, and only after validateDownloadState passes.
     */
    final void startInstallService() {
        Intent installIntent = new Intent(DownloadingRecoveryActivity.this,
                FlashService.class);
        installIntent.setAction("com.calvilor.recovery.install");
        startService(installIntent);
    }

    /**
     * A showing progress dialog is dismissed first so the two dialogs do not stack. The shared
     * back-key listener is reused only when it belongs to this activity.
     */
    static void showInstallFlashAppDialog(DownloadingRecoveryActivity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AppInfoDialog dialog = new AppInfoDialog(activity);
        dialog.setTitle(activity.context.getString(R.string.install_flashapp));
        dialog.setMessage(activity.context.getString(R.string.install_flashapp_info));
        dialog.setOkListener(new InstallFlashAppListener(activity, dialog));
        dialog.setCancelListener(new DownloadDialogCloseListener(activity, dialog));
        if (keyListener == null || keyListener.activity != activity) {
            keyListener = new BackKeyDismissListener(activity);
        }
        dialog.setOnKeyListener(keyListener);
        dialog.setCancelText(activity.context.getString(R.string.software_cancel_btn_text));
        dialog.show();
    }
    
    /**
     * check root permission, sdcard and the recovery image before flashing
     */
    final boolean validateDownloadState() {
        // Starts frozen and blocked. There are four outcomes. With no su binary, the
        // phone-not-root panel shows and everything stays blocked. With no SD card, the error
        // panel shows, unblocked but still frozen. With no recovery image, the error panel shows
        // without a retry button. Otherwise both flags are restored and true is returned.
        canUpdateUI = false;
        uiBlocked = true;

        boolean downloadAllowed = false;
        if (!RootChecker.hasSuBinary()) {
            // 手机未获得ROOT权限
            rootAvailable = false;
            showPhoneNotRoot();
        } else {
            rootAvailable = true;
            
            if (!Util.isSdcardAvailable(context)) {
                uiBlocked = false;
                hideAllLayouts();
                downloadFailedInfoText.setText(R.string.flash_failed);
                downloadFailedTipText.setText(R.string.sdcard_err_cannot_find);
                downloadErrorLayout.setVisibility(View.VISIBLE);
            } else if (!Util.hasRecoveryImage(context)) {
                hideAllLayouts();
                downloadFailedInfoText.setText(R.string.flash_failed);
                downloadFailedTipText.setText(R.string.flash_unknow_err);
                
                downloadErrorLayout.setVisibility(View.VISIBLE);
                retryDownloadButton.setVisibility(View.GONE);
                // Storing 1008 makes onKeyDown treat the next back press as a plain exit.
                AppPreferences.setActivityStatus(context, 1008);
            } else {
                canUpdateUI = true;
                uiBlocked = false;
                downloadAllowed = true;
            }
        }
        return downloadAllowed;
    }

    /**
     * Built but not shown; onKeyDown shows it for statuses 1138 and 1140. The OK button goes to
     * CancelDownloadListener and the cancel button to DownloadDialogOkListener.
     */
    final AppInfoDialog createCancelDownloadDialog() {
        AppInfoDialog dialog =
            new AppInfoDialog(context);
            dialog.setTitle(
                    getString(R.string.sure_to_cancel_download));
            dialog.setMessage(
                    getString(R.string.sure_to_cancel_download_info));
            dialog.setOkListener(new CancelDownloadListener(this, dialog));
            dialog.setCancelListener(
                    new DownloadDialogOkListener(this, dialog));
        return dialog;
    }

    /**
     * Mirrors showInstallFlashAppDialog with root-app texts and listeners, including dismissing
     * the progress dialog first.
     */
    static void showInstallRootAppDialog(DownloadingRecoveryActivity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AppInfoDialog dialog = new AppInfoDialog(activity);
        dialog.setTitle(activity.context.getString(R.string.install_easyroot));
        dialog.setMessage(activity.context.getString(R.string.install_easyroote_info));
        dialog.setOkListener(new InstallRootClickListener(activity, dialog));
        dialog.setCancelListener(new DownloadDialogDismissListener(activity, dialog));
        if (keyListener == null || keyListener.activity != activity) {
            keyListener = new BackKeyDismissListener(activity);
        }
        dialog.setOnKeyListener(keyListener);
        dialog.setCancelText(activity.context.getString(R.string.software_cancel_btn_text));
        dialog.show();
    }
    
    /**
     * onKeyDown shows this when not blocked and the status is none of 1124, 1126, 1138 or 1140.
     * The OK button goes to RetryDownloadListener.
     */
    final AppInfoDialog createCancelFlashDialog() {
        AppInfoDialog dialog =
            new AppInfoDialog(context);
        dialog.setTitle(
                getString(R.string.sure_to_cancel_flash_recovery));
        dialog.setMessage(
                getString(R.string.sure_to_cancel_flash_recovery_info));
        dialog.setOkListener(new RetryDownloadListener(this, dialog));
        dialog.setCancelListener(
                new DownloadDialogIgnoreListener(this, dialog));
        return dialog;
    }
    
    /**
     * Runs on both exit paths: exitActivity and the blocked back key. Clearing the error flag
     * stops onResume from replaying an old error. Clearing continue-download means the next
     * onCreate reads paused as false.
     */
    final void resetState() {
        // reset error description
        AppPreferences.setHasError(context, false);
        ApplicationManager.getInstance().removeActivity(this);
        // reset paused flag when activity exits
        AppPreferences.setContinueDownload(context, false);
        AppPreferences.clearShowingNotification(context);
    }

    /**
     * Builds the dialog without showing it. The quit button is wired to
     * DismissDialogClickListener, and the shared back-key listener is rebuilt if it belongs to
     * another instance.
     */
    final DownloadProgressDialog createProgressDialog() {
        DownloadProgressDialog progressDialog =
            new DownloadProgressDialog(this);
        progressDialog.setQuitListener(
                new DismissDialogClickListener(this, progressDialog));
        if (keyListener == null || keyListener.activity != this) {
            keyListener = new BackKeyDismissListener(this);
        }
        progressDialog.setOnKeyListener(keyListener);
        return progressDialog;
    }

    /**
     * Reuses the download error panel with flash texts. The retry button keeps whatever visibility
     * it already had.
     */
    static void showFlashUnknownError(DownloadingRecoveryActivity activity) {
        activity.hideAllLayouts();
        activity.downloadFailedInfoText.setText(R.string.flash_failed);
        activity.downloadFailedTipText.setText(R.string.flash_unknow_err);
        activity.downloadErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the separate flash error panel rather than the download error panel.
     */
    static void showFlashFileNotFound(DownloadingRecoveryActivity activity) {
        activity.hideAllLayouts();
        activity.flashErrInfoText.setText(R.string.flash_failed);
        activity.flashErrTipText.setText(R.string.flash_file_not_found);
        activity.flashErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the download error panel with reboot texts.
     */
    static void showRebootFailed(DownloadingRecoveryActivity activity) {
        activity.hideAllLayouts();
        activity.downloadFailedInfoText.setText(R.string.reboot_failed);
        activity.downloadFailedTipText.setText(R.string.reboot_unknow_err);
        activity.downloadErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Once set, onKeyDown treats back as a plain exit instead of opening a dialog.
     */
    static void setFlashSucceeded(DownloadingRecoveryActivity activity) {
        activity.flashSucceeded = true;
    }

    // this is used to update the UI of the activity according to the status
    public final void updateUI() {
        // The loop repeats only when the 1138 branch finds a complete file, switches to 1124 and
        // continues. Every other handled branch returns, and an unhandled status breaks out.
        // Example: with an expected size of 10,000,000 bytes and a file of exactly 10,000,000, the
        // second pass enters 1124 and starts verification without downloading.
        for (;;) {
            this.status = AppPreferences.getActivityStatus(context);

            // While frozen, nothing is redrawn. Only after a failed root check (rootAvailable
            // false) does this retry validation and, on success, request installation.
            if (!canUpdateUI) {
                if (rootAvailable) {
                    return;
                }
                if (validateDownloadState()) {
                    startInstallService();
                }
                return;
            }
            
            switch (this.status) {
                // verify package checkpoint
                case 1124:
                    progress = 0;
                    
                    // verify sdcard
                    if (!checkSdcard()) {
                        canUpdateUI = false;
                        uiBlocked = true;
                        
                        return;
                    }

                    // The status moves to 1126 and is stored before the service starts. If the
                    // activity is recreated mid-verification, onCreate rewinds it to 1124 and
                    // cancels the running check.
                    this.status = 1126;
                    AppPreferences.setActivityStatus(context, this.status);

                    hideAllLayouts();
                    downloadLayout.setVisibility(View.VISIBLE);
                    
                    downloadPercentText.setVisibility(View.GONE);
                    downloadSizeText.setVisibility(View.GONE);
                    downloadSpeedText.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    flashRecoveryButton.setVisibility(View.GONE);
                    confirmRebootButton.setVisibility(View.GONE);
                    cancelRebootButton.setVisibility(View.GONE);
                    
                    romInfoText.setText(R.string.verify_download_recovery_digest);
                    downloadProgressBar.setProgress(progress);
                    
                    String filePath = Util.getRecoveryFilePath(context);
                    String digest = RecoveryInfo.getRecoveryDigest(context);
                    // start service to verify file digest
                    Intent verifyDigest = new Intent(this,
                            FlashService.class);
                    // The service gets the file path, the expected digest and a show-progress
                    // flag. Results arrive through the digest.verify actions registered in
                    // onResume.
                    verifyDigest.setAction("com.calvilor.recovery.digest.verify");
                    verifyDigest.putExtra("com.calvilor.recovery.file.path", filePath);
                    verifyDigest.putExtra("com.calvilor.recovery.show.progress", true);
                    verifyDigest.putExtra("com.calvilor.recovery.expected.digest", digest);
                    this.startService(verifyDigest);
                    
                    return;

                // verifying package
                case 1126:
                    // While verifying, this only redraws the bar from progress.
                    downloadProgressBar.setProgress(progress);
                    return;

                // download package checkpoint
                case 1138:
                    // A file of exactly the expected size skips the download and goes to
                    // verification. A larger file is deleted. A smaller or missing file is left
                    // alone, and the flow goes on to the space and network checks. Example:
                    // expected 10,000,000 bytes, a file of 12,000,000 is deleted and one of
                    // 4,000,000 is kept.
                    String recoveryPath =
                            Util.getRecoveryFilePath(context);
                    File recovery = new File(recoveryPath);
                    // if a recovery package exists, check the package legal
                    if (recovery.exists() &&
                            recovery.length() == RecoveryInfo.
                            getRecoverySize(this)) {
                        this.status = 1124;
                        AppPreferences.setActivityStatus(context, this.status);
                        continue;
                    } else if (recovery.exists() && recovery.length()
                            > RecoveryInfo.getRecoverySize(this)) {
                        // time to delete the cached illegal recovery package
                        Util.deleteFile(recoveryPath);
                    }

                    // Space is checked before network, and the || short-circuits. If space fails,
                    // the network is never checked, so only one error message is shown.
                    if (!checkFreeSpace()
                            || !checkNetworkAvailable()) {
                        canUpdateUI = false;
                        return;
                    } else {
                        progress = 0;
                        // 1140 is stored before sendDownloadIntent runs, because that method fills
                        // in the URI and path only for statuses 1138 and 1140.
                        this.status = 1140;
                        AppPreferences.setActivityStatus(context, this.status);
    
                        hideAllLayouts();
                        
                        downloadProgressBar.setProgress(progress);
                        downloadSizeText.setText("0M/"
                                + Util.formatSize(RecoveryInfo.
                                        getRecoverySize(this)));
                        downloadSpeedText.setText("0B/s");
                        downloadPercentText.setText(progress + "%");
                        romInfoText.setText(
                                getString(R.string.download_recovery));
                        downloadLayout.setVisibility(View.VISIBLE);
                        
                        pauseButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
    
                        downloadSizeText.setVisibility(View.VISIBLE);
                        downloadPercentText.setVisibility(View.VISIBLE);
                        downloadProgressBar.setVisibility(View.VISIBLE);
                        
                        flashRecoveryButton.setVisibility(View.GONE);
                        confirmRebootButton.setVisibility(View.GONE);
                        cancelRebootButton.setVisibility(View.GONE);
                        
                        // When paused, the values saved before the pause replace the zeroed texts,
                        // and the button offers to continue. No download intent is sent, so the
                        // transfer stays stopped.
                        if (paused) {
                            pauseButton.setText(R.string.continue_download);
                            
                            // set previous download speed to 0
                            downloadSpeedText.setText("0B/s");
                            downloadSizeText.setText(savedProgressText);
                            downloadProgressBar.setProgress(savedProgress);
                            downloadPercentText.setText(savedProgress + "%");
                        }
                        
                        // send intent to FlashService to download
                        if (!paused) {
                            sendDownloadIntent();
                        }
                    }
                    
                    return;

                // downloading package
                case 1140:
                    
                    // Copies progress into the saved fields and stores the size text with
                    // setPreDownloadedSize. onCreate reads both back, so a paused screen or a new
                    // instance shows the last values.
                    downloadProgressBar.setProgress(progress);
                    savedProgress = progress;
                    downloadPercentText.setText(savedProgress + "%");
                    
                    String toSize = Util.formatSize(RecoveryInfo.
                            getRecoverySize(this));
                    savedProgressText = Util.formatSize(currentSize) + "/" + toSize;
                    downloadSizeText.setText(savedProgressText);
                    AppPreferences.setPreDownloadedSize(context,
                            savedProgressText);
                    return;

                // getting root permission failed
                case 1147:
                // Both root-failure statuses share one panel.
                case 1148:
                    showRootLayout();
                    return;
                    
                // everything ready
                case 1150:
                    // Shows a full bar with the ready text. The flash button is the only visible
                    // button, and the size, percent and speed texts are hidden.
                    hideAllLayouts();
                    downloadProgressBar.setProgress(100);
                    romInfoText.setText(R.string.everything_ready);
                    downloadLayout.setVisibility(View.VISIBLE);
                    
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    romInfoText.setVisibility(View.VISIBLE);
                    
                    downloadSizeText.setVisibility(View.GONE);
                    downloadPercentText.setVisibility(View.GONE);
                    downloadSpeedText.setVisibility(View.GONE);
                    
                    pauseButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    confirmRebootButton.setVisibility(View.GONE);
                    cancelRebootButton.setVisibility(View.GONE);
                    
                    flashRecoveryButton.setVisibility(View.VISIBLE);
                    return;
            }
            break;
        }
    }
    

    /**
     * @param errorId -- id for error description.
     */
    public final void showError(int errorId) {
        // Example: status 1140 with errorId no_enough_space logs the failure event, sets the title
        // to download_failed and the tip to the message. Statuses other than 1124, 1126, 1138 and
        // 1140 map to -1 and leave the title text unchanged. The id and flag are stored so that
        // onResume can show the same error again.
        hideAllLayouts();
        int errorTitle;

        switch (status) {
        case 1138:
        case 1140:
            // record download failure reason
            StatService.onEvent(context, "DL rec failed", failureReason);
            break;
        }
        
        switch (status) {
            case 1124:
            case 1126:
                errorTitle = R.string.verify_failed;
                break;
    
            case 1138:
            case 1140:
                errorTitle = R.string.download_failed;
                break;

            default:
                errorTitle = -1;

                break;
        }
        
        if (errorTitle != -1) {
            downloadFailedInfoText.setText(errorTitle);
        }
        
        downloadFailedTipText.setText(errorId);
        downloadErrorLayout.setVisibility(View.VISIBLE);

        // show error message when resuming download activity
        AppPreferences.setErrorTipId(context, errorId);
        AppPreferences.setHasError(context, true);
    }
    
    /** 
     * send a cancel download request to FlashService.
     */
    public final void sendCancelDownloadIntent(boolean pausing) {
        // onCreate sends false when rewinding an interrupted download. The delete-file extra is
        // always false here.
        Intent cancelIntent = new Intent(context, FlashService.class);
        cancelIntent.setAction("com.calvilor.recovery.cancel.download");
        // cancel a download should not delete the downloaded file
        cancelIntent.putExtra("com.calvilor.recovery.cancel.and.delete.file", false);
        // whether it is a pause request
        cancelIntent.putExtra("com.calvilor.recovery.cancel.by.paused", pausing);
        startService(cancelIntent);
    }
    
    /**
     * Both texts are set only when the status is 1124 or 1126. The panel is shown regardless,
     * keeping whatever text it already had.
     */
    public final void showVerifyDigestFailed() {
        hideAllLayouts();
        int errorTitle;
        switch (status) {
        case 1124:
        case 1126:

            errorTitle = R.string.verify_recovery_digest_failed_info;
            break;
        
        default:
            errorTitle = -1;

            break;
        }
        
        if (errorTitle != -1) {
            verifyDigestFailedInfoText.setText(
                    R.string.verify_recovery_digest_failed_info);
            verifyDigestFailedTipText.setText(
                    R.string.verify_recovery_digest_failed_tip);
        }
        
        verifyDigestErrLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the download panel. The bar is set to 100 but hidden, and only the confirm and cancel
     * reboot buttons remain visible.
     */
    public final void showRebootWarning() {
        hideAllLayouts();
        downloadProgressBar.setProgress(100);
        romInfoText.setText(R.string.reboot_recovery_warning);
        downloadLayout.setVisibility(View.VISIBLE);
        
        downloadProgressBar.setVisibility(View.GONE);
        romInfoText.setVisibility(View.VISIBLE);
        
        downloadSizeText.setVisibility(View.GONE);
        downloadPercentText.setVisibility(View.GONE);
        downloadSpeedText.setVisibility(View.GONE);
        
        pauseButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        
        confirmRebootButton.setVisibility(View.VISIBLE);
        cancelRebootButton.setVisibility(View.VISIBLE);
        flashRecoveryButton.setVisibility(View.GONE);
    }

    /**
     * resetState runs before finish, so the error and continue-download flags are cleared before
     * the activity goes away.
     */
    public final void exitActivity() {
        resetState();
        this.finish();
    }
    
    public final void sendDownloadIntent() {
        Intent downloadIntent = new Intent(this, FlashService.class);
        downloadIntent.setAction("com.calvilor.recovery.download");
        String uri = null;
        String loc = null;
        

        // Only statuses 1138 and 1140 fill in the URI and local path. Any other status sends both
        // extras as null.
        switch (status) {
            case 1138:
            case 1140:
                uri = RecoveryInfo.getRecoveryUri(this);
                loc = Util.getRecoveryFilePath(this.context);
                break;
            default:
                break;
        }
        
        downloadIntent.putExtra("com.calvilor.recovery.local.file.name", loc);
        downloadIntent.putExtra("com.calvilor.recovery.request.uri", uri);
        downloadIntent.putExtra("com.calvilor.recovery.show.progress", true);
        downloadIntent.putExtra("com.calvilor.recovery.show.notification", false); // no
        this.startService(downloadIntent);
        
        // reset showing notification when send intent to download
        AppPreferences.clearShowingNotification(context);
        AppPreferences.setNotificationStatus(context, 1000);
	}
    
    /**
     * Same action onCreate sends directly when rewinding status 1126.
     */
    public final void sendCancelDigestVerifyIntent() {
        // send intent to cancel digest verify
        Intent verifyIntent = new Intent(this, FlashService.class);
        verifyIntent.setAction("com.calvilor.recovery.cancel.digest.verify");
        this.startService(verifyIntent);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only request code 100 with RESULT_OK and a non-null path extra is handled. The path is
        // stored and the status jumps to 1124. The UI is unfrozen but blocked, so back leaves
        // directly, and updateUI starts verification at once.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getStringExtra("com.calvilor.recovery.file.path") != null) {
                        String filename =
                                data.getStringExtra("com.calvilor.recovery.file.path");
                        
                        AppPreferences.setLocalPackageFilePath(context, filename);
                        this.status = 1124;
                        AppPreferences.setActivityStatus(context, this.status);
                        canUpdateUI = true;
                        uiBlocked = true;
                        
                        updateUI();
                    }
                }

                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must precede setContentView, or the framework throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_downloading_recovery);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 
                R.layout.actionbar);
        ImageView leftIcon = (ImageView) findViewById(R.id.ab_back_icon);
        TextView titleText = (TextView)findViewById(R.id.ab_title);
        ImageView rightIcon = (ImageView) findViewById(R.id.ab_right_btn);
        leftIcon.setVisibility(View.VISIBLE);
		findViewById(R.id.ab_back_area).setOnClickListener(new DownloadingBackAreaListener(this));
        titleText.setText(R.string.main_recovery_install_update_title);
        rightIcon.setVisibility(View.GONE);
        
        //add animation effects
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        
        // The earlier field initializers already received this, but the context field is first
        // usable from here.
        this.context = this;
        
        // Registered with ApplicationManager here; resetState and onDestroy remove it.
        ApplicationManager.getInstance().addActivity(this);
        
        verifyDigestErrLayout = (LinearLayout)
                findViewById(R.id.verify_digest_err_div);
        verifyDigestFailedInfoText = (TextView)
                findViewById(R.id.verify_digest_failed_info);
        verifyDigestFailedTipText = (TextView)
                findViewById(R.id.verify_digest_failed_tip);
        verifyDigestCancelButton = 
                (Button) findViewById(
                        R.id.verify_digest_err_div_cancel_flash_phone);
        redownloadButton = 
                (Button) findViewById(R.id.redownload);
        verifyDigestCancelButton.setOnClickListener(clickListener);
        redownloadButton.setOnClickListener(clickListener);
        
        downloadLayout = (LinearLayout)
                findViewById(R.id.download_div);
        downloadProgressBar = (ProgressBar)
                findViewById(R.id.download_progressbar);
        downloadSizeText = (TextView)
                findViewById(R.id.download_size);
        downloadPercentText = (TextView)
                findViewById(R.id.download_percent);
        romInfoText = (TextView)
                findViewById(R.id.download_rom_info);
        downloadSpeedText = (TextView)
                findViewById(R.id.download_speed);
        pauseButton = 
                (Button) findViewById(R.id.pause);
        cancelButton = 
                (Button) findViewById(R.id.cancel);
        flashRecoveryButton = 
                (Button) findViewById(R.id.flash_recovery_btn);
        cancelRebootButton = 
                (Button) findViewById(R.id.cancel_reboot_recovery);
        confirmRebootButton = 
                (Button) findViewById(R.id.confirm_reboot_recovery);
        
        pauseButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        flashRecoveryButton.setOnClickListener(clickListener);
        cancelRebootButton.setOnClickListener(clickListener);
        confirmRebootButton.setOnClickListener(clickListener);
        
        progress = 0;
        
        /*
         * download error layout
         */
        downloadErrorLayout = (LinearLayout)
                findViewById(R.id.download_err_div);
        downloadFailedInfoText = (TextView)
                findViewById(R.id.download_failed_info);
        downloadFailedTipText = (TextView)
                findViewById(R.id.download_failed_tip);
        retryDownloadButton = 
                (Button) findViewById(R.id.retry_download);
        retryDownloadButton.setOnClickListener(clickListener);
        cancelFlashPhoneButton = 
                (Button) findViewById(R.id.cancel_flash_phone);
        cancelFlashPhoneButton.setOnClickListener(clickListener);
        
        flashErrorLayout =
                (LinearLayout) findViewById(R.id.flash_err_div);
        flashErrInfoText = (TextView) findViewById(R.id.flash_err_info);
        flashErrTipText = (TextView) findViewById(R.id.flash_err_tip);
        
        restartingLayout = (LinearLayout) findViewById(R.id.restarting_div);
        flashingRecoveryLayout = (LinearLayout)
                findViewById(R.id.flashing_recovery_div);
        
        loadingPicture = (ImageView) findViewById(R.id.downloading_picture);
        appRootLayout = (LinearLayout) findViewById(R.id.app_root_div);
        retryRootButton = (Button) findViewById(R.id.retry_get_root_permission);
        appFailedHelpButton = (Button) findViewById(R.id.app_failed_help);
        retryRootButton.setOnClickListener(clickListener);
        appFailedHelpButton.setOnClickListener(clickListener);
        
        goToMainButton = (Button) findViewById(R.id.go_to_main);
        goToMainButton.setOnClickListener(clickListener);
        
        phoneRootLayout = (LinearLayout) findViewById(R.id.phone_root_div);
        phoneRootFailedText = (TextView) findViewById(R.id.phone_root_failed);
        rootFailedHelpButton = (Button) findViewById(R.id.root_failed_help);
        rootFailedHelpButton.setOnClickListener(clickListener);
        
        // All panels stay hidden until updateUI in onResume picks one.
        hideAllLayouts();
        
        modelTitle = 
                (TextView) findViewById(R.id.downloading_model_titlebar);
        String model = Util.readBuildProperty(
                "ro.product.model");
        modelTitle.setText(model);
        
        // Example: a stored 1140 becomes 1138 and the running download is cancelled without
        // deleting the file. onResume then calls updateUI, which re-enters the 1138 branch from
        // that checkpoint.
        this.status = AppPreferences.getActivityStatus(context);

        // an interrupted verification or download goes back to its checkpoint
        switch (this.status) {
            case 1126:
                this.status = 1124;
                Intent intent = new Intent(context, FlashService.class);
                intent.setAction("com.calvilor.recovery.cancel.digest.verify");
                this.startService(intent);
                break;
            case 1140:
                this.status = 1138;
                sendCancelDownloadIntent(false);
                break;
        }
        AppPreferences.setActivityStatus(context, this.status);
        
        // Restored so that the 1138 branch can show the paused state. savedProgress comes from the
        // notification progress preference.
        paused = AppPreferences.isContinueDownload(context);
        savedProgressText = AppPreferences.getPreDownloadedSize(context);
        savedProgress = AppPreferences.getNotificationProgress(context);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single item so a menu exists; onMenuOpened still returns false.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Unregisters only if onResume registered a receiver. Clearing the field keeps a second
        // call from unregistering twice.
        if (downloadReceiver != null) {
            this.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        
        super.onDestroy();
        setResult(BACK_TO_MAIN_PAGE, new Intent());
        ApplicationManager.getInstance().removeActivity(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Re-reads the stored status rather than trusting the field, since other code may
                // have changed it.
                status = AppPreferences.getActivityStatus(context);
                if (status == 1008 || uiBlocked || flashSucceeded) {
                    // just exit current activity to main page, when:
                    // 1. recovery image cannot be flashed
                    // 2. current page is blocked
                    // 3. recovery has been flashed
                    resetState();
                    result = super.onKeyDown(keyCode, event);
                    return result;
                } else {
                    // During verification super.onKeyDown is not called and false is returned, so
                    // the default back handling is skipped.
                    switch (status) {
                        case 1124:
                        case 1126: {
                            // return directly while verifying
                            
                        	return result;
                        }
                        default: {
                            break;
                        }
                    }
                    
					// Download statuses get the cancel-download dialog. Every other status that is
					// not blocked gets the cancel-flash dialog.
					AppInfoDialog cancelDialog = null;
					/*
					 * When downloading recovery, it means user is trying
					 * to cancel downloading recovery.
					 */
					if (status == 1138
							|| status == 1140) {
						// show the dialog to ask if user really want to
						// cancel download
						cancelDialog = createCancelDownloadDialog();
					} else {
						cancelDialog = createCancelFlashDialog();
					}
                    cancelDialog.show();
                    return result;
                }
            default: {
                // Keys other than back keep their default handling.
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return result;
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Returning false stops the options menu panel from opening.
        return false;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
         * Add filter to download receiver.
         */
        if (downloadReceiver == null) {
            downloadReceiver =
                new DownloadingRecoveryReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.calvilor.recovery.download.complete");
            filter.addAction("com.calvilor.recovery.download.progress");
            filter.addAction("com.calvilor.recovery.digest.verify.progress");
            filter.addAction("com.calvilor.recovery.digest.verify.complete");
            filter.addAction("com.calvilor.recovery.flash.fail");
            filter.addAction("com.calvilor.recovery.reboot.fail");
            filter.addAction("com.calvilor.recovery.flash.success");
            filter.addAction("com.calvilor.recovery.download.speed");
            this.registerReceiver(downloadReceiver, filter);
        }

        // show error description when resuming download activity
        if (AppPreferences.hasError(context)) {
            showError(AppPreferences.getErrorTipId(context));
            canUpdateUI = false;
        }
        
        // get current activity status and show them according to its status.
        updateUI();
        
        // Paired with StatService.onPause in onPause.
        StatService.onResume(this);
    }
    
    @Override
    public void onStop() {
        // Only delegates. The receiver stays registered until onDestroy.
        super.onStop();
    }
}
