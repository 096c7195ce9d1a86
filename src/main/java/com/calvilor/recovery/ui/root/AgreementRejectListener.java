/*
 * Reject handler for the user agreement dialog. It dismisses the dialog and finishes every
 * activity through ApplicationManager.finishAll, and it stores no answer.
 */
package com.calvilor.recovery.ui.root;

import android.view.View;

import com.calvilor.recovery.ui.ApplicationManager;
import com.calvilor.recovery.widget.UserAgreementDialog;

final class AgreementRejectListener implements View.OnClickListener {

    final UserAgreementView owner;
    private final UserAgreementDialog dialog;

    AgreementRejectListener(final UserAgreementView owner, final UserAgreementDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        ApplicationManager.getInstance().finishAll();
    }

}
