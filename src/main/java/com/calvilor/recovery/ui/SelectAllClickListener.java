/*
 * Toggles select-all from the checkbox's current state, sets the checkbox to match, and refreshes
 * the selection count.
 */
package com.calvilor.recovery.ui;

import android.view.View;

final class SelectAllClickListener implements View.OnClickListener {
	final DeleteRecoveryActivity activity;
	
	SelectAllClickListener(DeleteRecoveryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// A checked box means everything is selected, so the click deselects all; an unchecked box
		// selects all.
		if (activity.selectAllCheckBox.isChecked()) {
			// 现在是勾上的，点击后取消全选；
			activity.deselectAll();
			activity.selectAllCheckBox.setChecked(false);
			activity.updateSelectionText();
		} else {
			// 现在是没勾上的，点击后全选
			activity.selectAll();
			activity.selectAllCheckBox.setChecked(true);
			activity.updateSelectionText();
		}
	}
	
}
