/*
 * Confirm handler of the reboot-to-recovery dialog. It closes the dialog, then, if the device is
 * rooted, shows a waiting toast and starts the recovery reboot; otherwise it shows the root-failed
 * dialog.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.R;
import com.calvilor.recovery.widget.AppInfoDialog;

final class RecoveryToolsRebootClickListener implements View.OnClickListener {
    private final AppInfoDialog dialog;
    final RecoveryToolsActivity activity;

    RecoveryToolsRebootClickListener(RecoveryToolsActivity activity,
            AppInfoDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The confirm dialog is dismissed first, so it is gone on both the rooted and the unrooted
        // path.
        dialog.dismiss();
        if (RecoveryToolsActivity.isRooted()) {
            activity.showWaitingToast(activity.getString(R.string.toast_reboot_recovery));
            RecoveryToolsActivity.startRebootRecovery(activity);
            return;
        } else {
            AppInfoDialog rootFailedDialog = activity.createRootFailedDialog();
            rootFailedDialog.show();
            return;
        }
    }
}
