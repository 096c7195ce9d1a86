/*
 * Shows a themed agreement dialog with Accept and Reject buttons, whose text comes from an HTML
 * file in the app assets loaded into a WebView. The listener setters attach to the buttons once
 * onCreate has found them and otherwise keep the listener for onCreate to attach.
 */
package com.calvilor.recovery.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.calvilor.recovery.R;

/**
 * This class is used to show user agreement dialog
 */
public final class UserAgreementDialog extends AlertDialog {
    private Button acceptButton;
    private Button rejectButton;
    private WebView agreementWebView;
    private View.OnClickListener acceptListener;
    private View.OnClickListener rejectListener;

    public UserAgreementDialog(Context context) {
        super(context, R.style.DialogTheme);
        // Screens that keep this dialog check its owner before showing it again.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    /**
     * Before creation the listener is only kept; a later call replaces it.
     */
    public final void setAcceptListener(View.OnClickListener onClickListener) {
        if (acceptButton != null) {
            acceptButton.setOnClickListener(onClickListener);
        } else {
            acceptListener = onClickListener;
        }
    }

    public final void setRejectListener(View.OnClickListener onClickListener) {
        if (rejectButton != null) {
            rejectButton.setOnClickListener(onClickListener);
        } else {
            rejectListener = onClickListener;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the button and WebView lookups.
        setContentView(R.layout.dialog_user_agreement);
        acceptButton = (Button) findViewById(R.id.accept);
        rejectButton = (Button) findViewById(R.id.reject);
        if (acceptListener != null) {
            acceptButton.setOnClickListener(acceptListener);
        }
        if (rejectListener != null) {
            rejectButton.setOnClickListener(rejectListener);
        }
        agreementWebView = (WebView) findViewById(R.id.useragreement_webview);
        // Loaded on every creation from the packaged asset, not from the network.
        agreementWebView.loadUrl("file:///android_asset/dialog_user_agreement.html");
        // Outside touches do not dismiss the dialog.
        setCanceledOnTouchOutside(false);
    }
}
