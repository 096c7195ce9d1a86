/*
 * Shows a confirmation dialog for deleting the selected files, with a message built from the
 * number of selected paths. Its Yes button starts deletion and its No button only closes the
 * dialog.
 */
package com.calvilor.recovery.ui;

import android.view.View;

import com.calvilor.recovery.R;
import com.calvilor.recovery.widget.AppInfoDialog;

final class ConfirmDeleteClickListener implements View.OnClickListener {
	final DeleteRecoveryActivity activity;
	
	ConfirmDeleteClickListener(DeleteRecoveryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		final AppInfoDialog dialog = new AppInfoDialog(activity);

		dialog.setTitle(activity.getString(R.string.progress_dialog_title));
		dialog.setMessage(String.format(
				activity.getString(R.string.confirm_to_delete),
				activity.selectedPaths.size()));

		// Both button listeners get this listener and the dialog, so they can close it and reach
		// the activity.
		dialog.setOkListener(new ConfirmYesClickListener(this, dialog));
		dialog.setCancelListener(new ConfirmNoClickListener(this, dialog));
		dialog.show();
	}

}
