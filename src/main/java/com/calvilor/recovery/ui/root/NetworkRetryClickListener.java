/*
 * Handles both buttons of ServerConfigPage's offline layout by view id. Retry re-runs onShow,
 * which checks the network again. Ignore marks the config download as failed, sets status 1016 and
 * finishes.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;

final class NetworkRetryClickListener implements View.OnClickListener {
	final ServerConfigPage owner;

	NetworkRetryClickListener(ServerConfigPage page) {
		this.owner = page;
	}
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.network_retry:
			owner.onShow();
			break;
		case R.id.network_ignore:
			AppPreferences.setDownloadConfigSuccess(owner.context, false);
			owner.reporter.setStatus(1016);
			owner.callback.onFinish();
			break;
		default:
			break;
		}
	}
}
