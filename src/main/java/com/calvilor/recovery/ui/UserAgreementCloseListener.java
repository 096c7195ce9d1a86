/*
 * Finishes UserAgreementActivity on a click of its close view; nothing else happens.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class UserAgreementCloseListener implements View.OnClickListener {
	final UserAgreementActivity activity;
	
	UserAgreementCloseListener(UserAgreementActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}

}
