/*
 * Maps the retry and ignore buttons of NetworkErrorView to reporter statuses 1006 and 1010, then
 * calls the owner's finish callback. The status is set first, so it is already in place when the
 * callback runs.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.R;

final class NetworkErrorClickListener implements View.OnClickListener {

    final NetworkErrorView owner;

    NetworkErrorClickListener(NetworkErrorView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_retry:
                owner.reporter.setStatus(1006);
                owner.callback.onFinish();
                break;
            case R.id.network_ignore:
                owner.reporter.setStatus(1010);
                owner.callback.onFinish();
                break;
            default:
                break;
        }
    }
}
