/*
 * OK handler on the local file selection screen that acts on the activity's selectType. Type 401
 * hands the chosen path to FlashingLocalRecoveryActivity. Types 402 and 403 save the path as the
 * selected package and show a restore confirm dialog when one is built, and any other type does
 * nothing.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.AppInfoDialog;

final class SelectingFilesOkClickListener implements View.OnClickListener {
    final SelectingLocalFilesActivity activity;

    SelectingFilesOkClickListener(SelectingLocalFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (activity.selectType) {
            case 401:
                Intent intent = new Intent(activity, FlashingLocalRecoveryActivity.class);
                intent.putExtra("com.calvilor.recovery.file.path", activity.selectedPath);
                // The result intent is also the one used to start the flashing screen, so the path
                // reaches both the caller and the new screen.
                activity.setResult(Activity.RESULT_OK, intent);
                AppPreferences.setSelectedPackage(activity.appContext, activity.selectedPath);
                AppPreferences.setPackageFromLocal(activity.appContext, true);
                // selectedPath is cleared only after it has been copied into the intent and the
                // preferences.
                activity.selectedPath = "";
                activity.startActivity(intent);
                break;

            case 402:
                AppPreferences.setSelectedPackage(activity.appContext, activity.selectedPath);
                AppInfoDialog dialog = SelectingLocalFilesActivity.createRestoreConfirmDialog(activity);
                // createRestoreConfirmDialog may return null, and in that case the click only
                // saves the path.
                if (dialog != null) {
                    dialog.show();
                }
                break;

            case 403:
                AppPreferences.setSelectedPackage(activity.appContext, activity.selectedPath);
                AppInfoDialog confirmDialog = SelectingLocalFilesActivity.createRestoreConfirmDialog(activity);
                if (confirmDialog != null) {
                    confirmDialog.show();
                    return;
                }
                break;
        }
    }
}
