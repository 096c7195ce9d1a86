/*
 * Finishes ChangeDirActivity without saving anything when its close view is clicked.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class ChangeDirCloseListener implements View.OnClickListener {
	final ChangeDirActivity activity;
	
	ChangeDirCloseListener(ChangeDirActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}

}
