/*
 * Offers four recovery tools as list items: install a local recovery, back up, restore IMEI/EFS,
 * and reboot into recovery, each with its own click listener. Backup and reboot are carried out by
 * starting FlashService with an action string. While a job runs, showWaitingToast disables all
 * four items and shows a long toast, and enableItems undoes both. A RecoveryToolsReceiver is
 * registered in onResume for the backup fail, reboot fail and backup success broadcasts, and is
 * unregistered only in onDestroy. The static helpers take the activity as an argument and work on
 * its package-visible fields.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.service.FlashService;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.RootChecker;
import com.calvilor.recovery.widget.AppInfoDialog;
import com.calvilor.recovery.widget.CustomToast;

/**
 * The activity for recovery tools page
 */
public class RecoveryToolsActivity extends Activity {
    static final String logTag = RecoveryToolsActivity.class.getSimpleName();
    
    CustomToast progressToast;
    /**
     * Created when the instance is built and given this activity.
     */
    Handler handler = new RecoveryToolsHandler(this);

    Context appContext;
    
    /**
     * Null means no receiver is registered; onResume registers one at most once per instance and
     * onDestroy unregisters it and sets it back to null.
     */
    private RecoveryToolsReceiver receiver = null;
    
    View installLocalView;
    View backupView;
    View restoreImeiEfsView;
    View rebootView;
    
    /**
     * Builds, but does not show, the reboot confirmation: OK goes to the reboot listener and
     * cancel to the dismiss listener; the caller must call show().
     */
    static AppInfoDialog createRebootRecoveryDialog(RecoveryToolsActivity activity) {
        AppInfoDialog infoDialog = new AppInfoDialog(activity);
        infoDialog.setTitle(activity.appContext.getString(R.string.reboot_recovery_title));
        infoDialog.setMessage(activity.appContext.getString(R.string.reboot_recovery_info));
        infoDialog.setOkListener(new RecoveryToolsRebootClickListener(activity, infoDialog));
        infoDialog.setCancelListener(new RecoveryToolsDismissClickListener(activity, infoDialog));
        return infoDialog;
    }

    /**
     * Cancels any earlier toast first so only one is held. The duration is 30 * 60 * 1000 =
     * 1,800,000 ms, which is 30 minutes. The item views are assigned in onCreate, so this must not
     * run before it.
     */
    final void showWaitingToast(String msg) {
        if (progressToast != null) {
            progressToast.cancel();
        }
        this.installLocalView.setEnabled(false);
        this.backupView.setEnabled(false);
        this.restoreImeiEfsView.setEnabled(false);
        this.rebootView.setEnabled(false);
        
        progressToast = CustomToast.makeText(appContext, msg, 30 * 60
                * 1000);
        progressToast.show();
    }
    
    /**
     * Root is judged solely by RootChecker.hasSuBinary.
     */
    static boolean isRooted() {
        return RootChecker.hasSuBinary();
    }

    /**
     * Both buttons of this dialog go to cancel-style listeners; nothing is retried from it.
     */
    final AppInfoDialog createRootFailedDialog() {
        AppInfoDialog infoDialog = new AppInfoDialog(this);
        infoDialog.setTitle(appContext.getString(R.string.root_recovery_failed_title));
        infoDialog.setMessage(appContext.getString(R.string.root_recovery_failed_info));
        infoDialog.setOkListener(new RecoveryToolsCancelClickListener(this, infoDialog));
        infoDialog.setCancelListener(new RecoveryToolsDialogCancelClickListener(this, infoDialog));
        return infoDialog;
    }

    /**
     * Hides the waiting toast and enables the tool items again
     */
    static void enableItems(RecoveryToolsActivity activity) {
        // progressToast is null if no waiting toast was ever shown, hence the check.
        if (activity.progressToast != null) {
            activity.progressToast.cancel();
        }
        activity.installLocalView.setEnabled(true);
        activity.backupView.setEnabled(true);
        activity.restoreImeiEfsView.setEnabled(true);
        activity.rebootView.setEnabled(true);
    }

    static void startRebootRecovery(RecoveryToolsActivity activity) {
        // Only starts FlashService with the reboot action; a failure comes back as the reboot fail
        // broadcast that the receiver registered in onResume listens for.
        Intent serviceIntent = new Intent(activity.appContext, FlashService.class);
        serviceIntent.setAction("com.calvilor.recovery.reboot.recovery");
        activity.appContext.startService(serviceIntent);
    }

    /**
     * Handle results returned from specified activities
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 104 with a non-null file name extra. For example, name "bak1"
        // and workspace W give the path W + "bak1.img"; the strings are joined as they are, so W
        // must end with a path separator.
        if (requestCode == 104 && data != null
                && data.getStringExtra("com.calvilor.recovery.backup.input.file.name") != null) {
            String name = data
                    .getStringExtra("com.calvilor.recovery.backup.input.file.name");
            String backupFilePath = AppPreferences
                    .getCurrentWorkspace(appContext) + name + ".img";
            AppPreferences.setBackupFilePath(appContext, backupFilePath);

            // Same check as isRooted.
            boolean isRootSuccess = RootChecker.hasSuBinary();
            if (isRootSuccess) {
                // Start backup service to backup recovery
                Intent serviceIntent = new Intent(appContext,
                        FlashService.class);
                serviceIntent.setAction("com.calvilor.recovery.backup.recovery");
                appContext.startService(serviceIntent);
            } else {
                // Both buttons of the root-failed dialog use cancel-style listeners.
                AppInfoDialog dialog = this.createRootFailedDialog();
                if (dialog != null) {
                    dialog.show();
                }
            }
            
            // This runs in both branches, so the items are disabled and the toast shown even after
            // the root-failed dialog appears.
            this.showWaitingToast(getString(R.string.toast_backup_recovery_wait));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().addActivity(this);
        // The application context is used for strings, toasts and starting FlashService.
        appContext = this.getApplicationContext();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

        // Custom title layout
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_recovery_tools);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.actionbar);

        // Initialize custom title
        ImageView icon = (ImageView) findViewById(R.id.ab_back_icon);
        TextView title = (TextView) findViewById(R.id.ab_title);
        ImageView rightBtn = (ImageView) findViewById(R.id.ab_right_btn);
        // back
        icon.setVisibility(View.VISIBLE);
        findViewById(R.id.ab_back_area).setOnClickListener(
                new RecoveryToolsCloseClickListener(this));
        title.setText(R.string.main_recovery_backup_title);
        // right button
        rightBtn.setVisibility(View.GONE);

        // Initialize layout widgets
        this.installLocalView = findViewById(R.id.item_install_local_recoery);
        // These four views are the ones showWaitingToast disables and enableItems re-enables.
        this.installLocalView.setOnClickListener(new RecoveryToolsLocalRecoveryClickListener(this));
        this.backupView = findViewById(R.id.item_backup_recovery);
        this.backupView.setOnClickListener(new RecoveryToolsBackupClickListener(this));
        this.restoreImeiEfsView = findViewById(R.id.item_backup_restore_imei_efs);
        this.restoreImeiEfsView.setOnClickListener(new RecoveryToolsImeiRestoreClickListener(this));
        this.rebootView = findViewById(R.id.item_reboot_recovery);
        this.rebootView.setOnClickListener(new RecoveryToolsMessageClickListener(this));
    }

    /*
     * When Activity is called onDestroy, the function is invoked
     */
    @Override
    public void onDestroy() {
        // Unregisters only if onResume registered the receiver, since unregistering one that was
        // never registered throws.
        if (this.receiver != null) {
            this.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        super.onDestroy();
        ApplicationManager.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back cancels any waiting toast and finishes; returning true marks the key as handled.
        // Other keys go to the default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (this.progressToast != null) {
                this.progressToast.cancel();
            }
            this.finish();
            break;
        default:
            result = super.onKeyUp(keyCode, event);
            break;
        }
        return result;
    }

    /*
     * When the current activity loses focus, the function will be called.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /*
     * When the current program receives focus, the function will be called.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the page, so the null check keeps the receiver from
        // being registered twice.
        if (this.receiver == null) {
            this.receiver = new RecoveryToolsReceiver(this);
            IntentFilter intFilter = new IntentFilter();
            intFilter
                    .addAction("com.calvilor.recovery.backup.fail");
            intFilter
                    .addAction("com.calvilor.recovery.reboot.fail");
            intFilter
                    .addAction("com.calvilor.recovery.backup.success");
            this.registerReceiver(this.receiver, intFilter);
        }

        StatService.onResume(this);
    }
}
