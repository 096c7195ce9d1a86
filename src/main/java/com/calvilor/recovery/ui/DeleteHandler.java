/*
 * Deletes the selected files one per message, where msg.what is the index of the file to delete
 * and each handled index posts the next one. Any exception ends the chain because no further
 * message is posted.
 */
package com.calvilor.recovery.ui;

import android.os.Handler;
import android.os.Message;

final class DeleteHandler extends Handler {
	final DeleteRecoveryActivity activity;
	DeleteHandler(DeleteRecoveryActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		try {
			int i = msg.what;
			// 逐个删除列表中的文件
			if (i > 0) {
				activity.progressDialog.incrementProgressBy(1);
			}
			// Example with two files: what 0 deletes file 0; what 1 adds one step and deletes file
			// 1; what 2 adds one step, clears the selection, dismisses the progress and finishes.
			if (i >= activity.selectedPaths.size()) {
				// 全部完成后，删除checked列表，关闭progressDialog，关闭activity
				activity.clearSelection();
				activity.progressDialog.dismiss();
				activity.finish();
			} else {
				activity.deleteFileAt(i);
				sendMessage(obtainMessage(i + 1));
			}
		} catch (Exception e) {
			// 出错时停止删除
		}
	}
}
