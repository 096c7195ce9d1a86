/*
 * Closes the about screen: a click on the view this listener is attached to finishes the
 * AboutActivity it was built with.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class AboutCloseListener implements View.OnClickListener {

	AboutCloseListener(final AboutActivity activity) {
		this.activity = activity ;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

	final AboutActivity activity ;
}
