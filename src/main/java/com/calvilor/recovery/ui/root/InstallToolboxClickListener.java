/*
 * Install button of the update prompt: launches the system installer on DingdongToolbox.apk, the
 * same workspace path that downloadUpdate writes to.
 */
package com.calvilor.recovery.ui.root;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.AppInfoDialog;

import java.io.File;

final class InstallToolboxClickListener implements View.OnClickListener {
	final AppUpdatePage owner;
	private final AppInfoDialog dialog;

	InstallToolboxClickListener(final AppUpdatePage page, final AppInfoDialog dialog) {
		this.owner = page;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.show();
		// 通过intent进行安装
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The path is the workspace string with the name appended and no separator added, and the
		// result returns with request code 200.
		intent.setDataAndType(Uri.fromFile(new File(AppPreferences
				.getCurrentWorkspace(owner.context)
				+ "DingdongToolbox.apk")),
				"application/vnd.android.package-archive");
		owner.activity.startActivityForResult(intent,
				200);
	}
}
