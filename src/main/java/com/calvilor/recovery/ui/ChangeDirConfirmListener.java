/*
 * Commits the directory browsed in ChangeDirActivity as the workspace and closes that screen.
 */
package com.calvilor.recovery.ui;

import android.content.Context;
import android.view.View;

import com.calvilor.recovery.utils.AppPreferences;

final class ChangeDirConfirmListener implements View.OnClickListener {
	final ChangeDirActivity activity;
	
	ChangeDirConfirmListener(ChangeDirActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		Context appContext = this.activity.getApplicationContext();
        // The stored status is reset to 1008 only when the path really changes while the status
        // exceeds 1014. This check must come before the save below, because after it the two paths
        // would always match.
        if (!this.activity.currentPath.equals(AppPreferences.getCurrentWorkspace(appContext)) && AppPreferences.getActivityStatus(appContext) > 1014) {
            AppPreferences.setActivityStatus(appContext, 1008);
        }
        AppPreferences.setCurrentWorkspace(this.activity, this.activity.currentPath);
        
        this.activity.finish();
	}

}
