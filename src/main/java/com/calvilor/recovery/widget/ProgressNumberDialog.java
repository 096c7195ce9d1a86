/*
 * Shows a horizontal progress bar with a "done/total" number line, a title and a message. Setters
 * called before creation keep their values in fields. onCreate inflates the layout, finds the
 * views, builds a ProgressUpdateHandler and replays the kept values, after which setters act on
 * the bar directly. Every change made to the bar goes through updateHandler, which queues one
 * message so the handler rewrites the number text from the bar's current progress and max.
 */
package com.calvilor.recovery.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvilor.recovery.R;

import java.text.NumberFormat;

/**
 * This class is used to show ProgressBar and number
 */
public final class ProgressNumberDialog extends AlertDialog {
    public static final int STYLE_HORIZONTAL = 1;

    private int secondaryProgress;
    private int max;
    private int progress = 0;

    /**
     * Increments made before creation add up here and are applied as one increment in onCreate.
     */
    private int pendingIncrement;
    private int pendingSecondaryIncrement;

    private Drawable progressDrawable;

    private Drawable indeterminateDrawable;

    private CharSequence message;

    private boolean indeterminate;
    ProgressBar progressBar;
    TextView numberView;
    /**
     * Built in the constructor from a string resource plus "(%1d/%2d)"; with progress 3 and max 10
     * the count part reads "(3/10)".
     */
    String numberFormatPattern;
    private NumberFormat percentFormat;

    private boolean started;
    private int style;

    private TextView messageView;
    private CharSequence title;
    private TextView titleView;
    private Context context;

    private Handler handler;

    public ProgressNumberDialog(Context context) {
        super(context, R.style.ProgressDialogTheme);

        // Always horizontal here; onCreate only looks up the views and builds the handler for this
        // style.
        style = STYLE_HORIZONTAL;

        this.context = context;
        numberFormatPattern = context.getString(R.string.progress_dialog_delete_message)
                + "(%1d/%2d)";
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    private void updateHandler() {
        // Queues at most one pending message, so several changes before the handler runs give a
        // single text refresh. Does nothing while the handler is null, which is before onCreate.
        if (style == STYLE_HORIZONTAL && handler != null && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The bar is updated once onCreate has found it. Before that the value is only stored in the
     * field, and onCreate replays it.
     */
    public final void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            updateHandler();
        } else {
            progress = value;
        }
    }

    public final void setMax(int value) {
        if (progressBar != null) {
            progressBar.setMax(value);
            updateHandler();
        } else {
            max = value;
        }
    }

    public final void incrementProgressBy(int value) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(value);
            updateHandler();
        } else {
            pendingIncrement += value;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.progress_dialog);

        if (style == STYLE_HORIZONTAL) {
            // Created here, so it is bound to the thread running onCreate; updateHandler stays a
            // no-op until this point.
            handler = new ProgressUpdateHandler(this);

            progressBar = (ProgressBar) findViewById(R.id.progress_bar);

            numberView = (TextView) findViewById(R.id.progress_number);

            titleView = (TextView) findViewById(R.id.title);

            messageView = (TextView) findViewById(R.id.message);
        }

        // Max is replayed before progress because the bar clamps progress to its max: with a kept
        // max of 500 and progress of 250, setting progress first against a max of 100 would store
        // 100.
        if (max > 0) {
            setMax(max);
        }
        // Only positive kept values are replayed, so a kept 0 or negative value never reaches the
        // bar.
        if (progress > 0) {
            setProgress(progress);
        }
        // With progressBar found, each replay takes the branch that writes to the bar.
        if (secondaryProgress > 0) {
            final int value = secondaryProgress;
            if (progressBar != null) {
                progressBar.setSecondaryProgress(value);
                updateHandler();
            } else {
                secondaryProgress = value;
            }
        }
        if (pendingIncrement > 0) {
            incrementProgressBy(pendingIncrement);
        }
        if (pendingSecondaryIncrement > 0) {
            final int value = pendingSecondaryIncrement;
            if (progressBar != null) {
                progressBar.incrementSecondaryProgressBy(value);
                updateHandler();
            } else {
                pendingSecondaryIncrement = value + pendingSecondaryIncrement;
            }
        }
        if (progressDrawable != null) {
            final Drawable drawable = progressDrawable;
            if (progressBar != null) {
                progressBar.setProgressDrawable(drawable);
            } else {
                progressDrawable = drawable;
            }
        }
        if (indeterminateDrawable != null) {
            final Drawable drawable = indeterminateDrawable;
            if (progressBar != null) {
                progressBar.setIndeterminateDrawable(drawable);
            } else {
                indeterminateDrawable = drawable;
            }
        }
        // setMessage and setTitle use progressBar as the sign that the views were found, so these
        // calls write straight to the text views.
        if (message != null) {
            setMessage(message);
        }
        if (title != null) {
            setTitle(title);
        }
        final boolean isIndeterminate = indeterminate;
        if (progressBar != null) {
            progressBar.setIndeterminate(isIndeterminate);
        } else {
            indeterminate = isIndeterminate;
        }

        // Queues one refresh so the number line matches the bar even when no kept value was
        // replayed.
        updateHandler();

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
        super.onStart();
        // Marks the window as visible.
        started = true;
    }

    /**
     * @Title: onStop
     * @Description: override onStop
     * @see android.app.Dialog#onStop()
     */
    @Override
    protected final void onStop() {
        super.onStop();
        started = false;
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
        if (progressBar != null) {
            messageView.setText(message);
        } else {
            this.message = message;
        }
    }

    /**
     * @Title: setTitle
     * @Description: override setTitle
     * @param title
     *            : set title
     * @see android.app.Dialog#setTitle(java.lang.CharSequence)
     */
    @Override
    public final void setTitle(CharSequence title) {
        if (progressBar != null) {
            titleView.setText(title);
        } else {
            this.title = title;
        }
    }

}
