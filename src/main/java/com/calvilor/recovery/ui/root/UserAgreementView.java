/*
 * Runs the user agreement step and finishes it at once, with status 1002, when agreement is
 * already stored. Otherwise it shows one dialog that is kept in a static field across instances
 * and is rebuilt only when missing or owned by another activity.
 */
package com.calvilor.recovery.ui.root;

import android.app.Activity;
import android.widget.LinearLayout;

import com.calvilor.recovery.ui.keys.BackKeyListener;
import com.calvilor.recovery.ui.keys.FinishCallback;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.UserAgreementDialog;

public final class UserAgreementView extends SemiView {

    /**
     * The field is static, so it outlives each view and is shared by all of them; a stored
     * agreement makes onShow dismiss it.
     */
    private static UserAgreementDialog sharedDialog = null;
    private BackKeyListener keyListener = null;

    public UserAgreementView(Activity activity, LinearLayout parent, FinishCallback callback) {
        super(activity, parent, callback);
    }

    @Override
    public final void onShow() {
        if (AppPreferences.isUserAgreed(context)) {
            if (sharedDialog != null) {
                sharedDialog.dismiss();
            }
            reporter.setStatus(1002);
            callback.onFinish();
            return;
        }

        // The ownership check keeps a dialog built for an earlier activity from being shown on
        // this one. A rebuilt dialog gets fresh accept and reject listeners bound to this view.
        if (sharedDialog == null || sharedDialog.getOwnerActivity() != activity) {
            UserAgreementDialog dialog = new UserAgreementDialog(this.activity);
            dialog.setAcceptListener(new AgreementAcceptListener(this, dialog));
            dialog.setRejectListener(new AgreementRejectListener(this, dialog));
            if (this.keyListener == null) {
                this.keyListener = new BackKeyListener();
            }
            dialog.setOnKeyListener(this.keyListener);
            sharedDialog = dialog;
        }

        sharedDialog.show();
    }
}
