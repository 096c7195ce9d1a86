/*
 * Consumes the back key by dismissing the dialog and returning true. All other keys return false
 * and go through normal handling.
 */
package com.calvilor.recovery.ui.root;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class OnKeyDismissListener implements DialogInterface.OnKeyListener {
	final AppNotRootScreen owner;

	OnKeyDismissListener(AppNotRootScreen screen) {
		this.owner = screen;
	}

	// 获取点击事件
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 如果点击返回键拦截处理
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			return true;
		}
		return false;
	}
}
