/*
 * Closes the delete screen by finishing the activity, without deleting anything.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final DeleteRecoveryActivity activity;
	
	CancelClickListener(DeleteRecoveryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
