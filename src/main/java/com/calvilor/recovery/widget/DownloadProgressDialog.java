/*
 * Shows download progress in a themed dialog with a bar, percent, size and speed labels, a title
 * and a Quit button. Views are found in onCreate, and updateProgress, setSpeedText and
 * setTitleText write to them directly, so they may only be called after the dialog has been
 * created. Only the Quit listener and the info visibility are kept for replay when set earlier.
 */
package com.calvilor.recovery.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvilor.recovery.R;

/**
 * This class is used to show download progress
 */
public final class DownloadProgressDialog extends AlertDialog {
    private View.OnClickListener quitListener;
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView sizeView;
    private TextView speedView;
    private Button quitButton;
    private TextView titleView;

    /**
     * When true at creation, onCreate hides the percent, size and speed labels; showInfo clears it
     * and shows them again.
     */
    private boolean infoHidden = false;

    public DownloadProgressDialog(Context context) {

        super(context, R.style.ProgressDialogTheme);
        // Screens that keep this dialog check its owner before showing it again.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

    }

    /**
     * Before creation only the flag is cleared; the null checks skip the views that are not found
     * yet.
     */
    public final void showInfo() {
        infoHidden = false;
        if (percentView != null) {
            percentView.setVisibility(View.VISIBLE);
        }
        if (sizeView != null) {
            sizeView.setVisibility(View.VISIBLE);
        }
        if (speedView != null) {
            speedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects a percentage: 42 sets the bar to 42 and the label to "42%"; the size text is shown
     * as given.
     */
    public final void updateProgress(int i, String s) {
        progressBar.setProgress(i);
        percentView.setText(i + "%");
        sizeView.setText(s);
    }

    public final void setQuitListener(View.OnClickListener listener) {
        if (quitButton == null) {
            quitListener = listener;
        } else {
            quitButton.setOnClickListener(listener);
        }
    }

    public final void setSpeedText(String s) {
        speedView.setText(s);
    }

    public final void setTitleText(String s) {
        titleView.setText(s);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.download_progress_dialog);

        titleView = (TextView) findViewById(R.id.progre_dialog_title);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        percentView = (TextView) findViewById(R.id.download_percent);

        sizeView = (TextView) findViewById(R.id.download_size);

        speedView = (TextView) findViewById(R.id.app_download_speed);

        quitButton = (Button) findViewById(R.id.quit);
        // Each creation starts the bar at 0.
        progressBar.setProgress(0);
        if (quitListener != null) {
            quitButton.setOnClickListener(quitListener);
        }
        if (infoHidden) {
            percentView.setVisibility(View.GONE);
            sizeView.setVisibility(View.GONE);
            speedView.setVisibility(View.GONE);
        }
        // Outside touches do not dismiss the dialog.
        setCanceledOnTouchOutside(false);
    }

    /**
     * @Title: onStart
     * @Description: override onStart
     * @see android.app.Dialog#onStart()
     */
    @Override
    public final void onStart() {
        // Only delegates to the base class.
        super.onStart();
    }

    /**
     * @Title: onStop
     * @Description: override onStop
     * @see android.app.Dialog#onStop()
     */
    @Override
    protected final void onStop() {
        super.onStop();
    }
}
