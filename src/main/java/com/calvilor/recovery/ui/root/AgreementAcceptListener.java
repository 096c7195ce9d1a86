/*
 * Accept handler for the user agreement dialog. It dismisses the dialog, stores the agreement,
 * sets reporter status 1002 and calls the owner's finish callback, which is the same outcome
 * UserAgreementView.onShow reaches when agreement is already stored.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.UserAgreementDialog;

final class AgreementAcceptListener implements View.OnClickListener {

    final UserAgreementView owner;
    private final UserAgreementDialog dialog;

    AgreementAcceptListener(final UserAgreementView owner, final UserAgreementDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        AppPreferences.setUserAgreed(owner.context);
        owner.reporter.setStatus(1002);
        owner.callback.onFinish();
    }
}
