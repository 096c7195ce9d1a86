/*
 * Confirm handler on AppNotRootScreen. It logs a StatService event, then hands DingDongRoot.apk
 * from the current workspace to the system installer through an ACTION_VIEW intent with the
 * package-archive MIME type.
 */
package com.calvilor.recovery.ui.root;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.AppInfoDialog;

import java.io.File;

final class InstallRootClickListener implements View.OnClickListener {
	final AppNotRootScreen owner;
	private final AppInfoDialog dialog;

	InstallRootClickListener(AppNotRootScreen screen, AppInfoDialog dialog) {
		this.owner = screen;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		dialog.show();
		StatService.onEvent(owner.context, "Root app install confirm", "");
		Intent roninstall = new Intent(Intent.ACTION_VIEW);
		roninstall.setDataAndType(Uri.fromFile(new File(AppPreferences
				.getCurrentWorkspace(owner.context)
				+ "DingDongRoot.apk")),
				"application/vnd.android.package-archive");
		// The installer result returns to the activity with request code 200, and the dialog is
		// dismissed right after the launch.
		owner.activity.startActivityForResult(roninstall, 200);
		dialog.dismiss();
	}
}
