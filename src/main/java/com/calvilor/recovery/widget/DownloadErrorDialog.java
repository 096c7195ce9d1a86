/*
 * Shows a themed dialog with a message and Retry and Quit buttons. The setters apply to the views
 * once onCreate has found them and otherwise keep the value in a field. onCreate replays those
 * fields after inflating the layout, so callers can configure the dialog before or after show().
 */
package com.calvilor.recovery.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvilor.recovery.R;

/**
 * This class is used to show DownloadError dialog
 */
public final class DownloadErrorDialog extends AlertDialog {
    private CharSequence message;
    private TextView messageView;
    private Button quitButton;
    private Button retryButton;
    private View.OnClickListener retryListener;
    private View.OnClickListener quitListener;

    public DownloadErrorDialog(Context context) {
        super(context, R.style.DialogTheme);
        // Screens that keep this dialog check its owner before showing it again.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    /**
     * Before creation the listener is only kept; onCreate attaches it to the Retry button.
     */
    public final void setRetryListener(View.OnClickListener listener) {
        if (retryButton != null) {
            retryButton.setOnClickListener(listener);
        } else {
            retryListener = listener;
        }
    }

    public final void setQuitListener(View.OnClickListener listener) {
        if (quitButton != null) {
            quitButton.setOnClickListener(listener);
        } else {
            quitListener = listener;
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The layout must be set before the lookups below.
        setContentView(R.layout.download_app_err_dialog);

        messageView = (TextView) findViewById(R.id.message);

        quitButton = (Button) findViewById(R.id.quit);
        retryButton = (Button) findViewById(R.id.retry);

        // Only values kept before creation are replayed; null means none was set.
        if (message != null) {
            messageView.setText(message);
        }
        if (retryListener != null) {
            retryButton.setOnClickListener(retryListener);
        }
        if (quitListener != null) {
            quitButton.setOnClickListener(quitListener);
        }
        // A touch outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * @Title: setMessage
     * @Description: override setMessage
     * @param message
     *            : set message
     * @see android.app.AlertDialog#setMessage(java.lang.CharSequence)
     */
    @Override
    public final void setMessage(CharSequence message) {
        // Skips the AlertDialog implementation; the text goes only to this layout's message view,
        // or waits in the field until onCreate.
        if (messageView != null) {
            messageView.setText(message);
        } else {
            this.message = message;
        }
    }
}
