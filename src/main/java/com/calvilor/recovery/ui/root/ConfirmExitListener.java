package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.UserAgreementDialog;

final class ConfirmExitListener implements View.OnClickListener {

    final ExitConfirmView owner;
    private final UserAgreementDialog dialog;

    ConfirmExitListener(final ExitConfirmView owner, final UserAgreementDialog dialog) {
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
