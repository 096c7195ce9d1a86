/*
 * Moves the ChangeDirActivity browser one directory up, then rescans and redraws it.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class ParentDirClickListener implements View.OnClickListener {
	final ChangeDirActivity activity;
	
	ParentDirClickListener(ChangeDirActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		// previousPath is saved even when already at the root.
		this.activity.previousPath = this.activity.currentPath;

        if (!"/".equals(this.activity.currentPath)) {
            // Searching from length minus 2 skips the trailing slash: for /sdcard/backup/ it finds
            // the slash at index 7 and keeps /sdcard/.
            int lastSlashPos = this.activity.currentPath.lastIndexOf("/", this.activity.currentPath.length() - 2);
            this.activity.currentPath = this.activity.currentPath.substring(0, lastSlashPos + 1);
            this.activity.scanDirectory(this.activity.currentPath);
            this.activity.updateViews();
        }
	}

}
