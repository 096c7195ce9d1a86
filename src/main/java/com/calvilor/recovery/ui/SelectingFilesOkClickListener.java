package com.calvilor.recovery.ui;

import android.content.Intent;
import android.view.View;

import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.AppInfoDialog;

/**
 * Acts on the selected path according to the activity's select type.
 */
final class SelectingFilesOkClickListener implements View.OnClickListener {
    final SelectingLocalFilesActivity activity;

    SelectingFilesOkClickListener(SelectingLocalFilesActivity selectinglocalfilesactivity) {
        activity = selectinglocalfilesactivity;
    }

    @Override
    public final void onClick(View view) {
        // Any other select type does nothing.
        switch (activity.selectType) {
            // Type 401 saves the package as local, sets RESULT_OK and starts the flashing screen
            // directly.
            case 401:
                Intent intent = new Intent(activity, FlashingLocalRecoveryActivity.class);
                intent.putExtra("com.calvilor.recovery.file.path", activity.selectedPath);
                (new StringBuilder()).append(SelectingLocalFilesActivity.logTag).append(": in Ok btn path is:").append(
                        activity.selectedPath).toString();
                activity.setResult(-1, intent);
                AppPreferences.setSelectedPackage(activity.appContext, activity.selectedPath);
                AppPreferences.setPackageFromLocal(activity.appContext, true);
                // Clearing is safe here because the path was already copied into the intent extra.
                activity.selectedPath = "";
                activity.startActivity(intent);
                break;

            // Types 402 and 403 save the path and then ask for confirmation. A null dialog means
            // nothing is shown.
            case 402:
                (new StringBuilder()).append(SelectingLocalFilesActivity.logTag).append(": in confirm btn path is:").append(
                        activity.selectedPath).toString();
                AppPreferences.setSelectedPackage(activity.appContext, activity.selectedPath);
                AppInfoDialog appinfodialog = SelectingLocalFilesActivity.createRestoreConfirmDialog(activity);
                if (appinfodialog != null) {
                    appinfodialog.show();
                }
                break;

            case 403:
                (new StringBuilder()).append(SelectingLocalFilesActivity.logTag).append(": in confirm btn path is:").append(
                        activity.selectedPath).toString();
                AppPreferences.setSelectedPackage(activity.appContext, activity.selectedPath);
                AppInfoDialog appinfodialog1 = SelectingLocalFilesActivity.createRestoreConfirmDialog(activity);
                if (appinfodialog1 != null) {
                    appinfodialog1.show();
                    return;
                }
                break;
        }
    }
}
