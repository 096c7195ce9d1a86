/*
 * Shows a themed dialog with a title, message, two buttons and an optional app info block (icon,
 * name, size, count). Every setter writes to its view when the view exists and otherwise keeps the
 * value in a field. onCreate inflates the layout, looks up the views and then replays each kept
 * value, so callers may configure the dialog before or after show(). Whether the app info block is
 * visible is read from AppPreferences when the dialog is created, and only then are the kept icon,
 * name, size and count applied.
 */
package com.calvilor.recovery.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;

/**
 * This class is used to show app info dialog
 */
public final class AppInfoDialog extends AlertDialog {
    private float textScale;
    private TextView messageView;
    private CharSequence message;
    /**
     * Zero means no color was kept, so onCreate skips it; a color of 0 set before creation is
     * therefore not applied.
     */
    private int messageColor;
    private CharSequence title;
    private TextView titleView;
    private String okText;
    private String cancelText;

    private ImageView iconView;
    private int iconResId;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private TextView appNameView;
    private CharSequence appName;
    private TextView appSizeView;
    private CharSequence appSize;
    private TextView appCountView;
    private CharSequence appCount;

    private LinearLayout appInfoLayout;

    private Button cancelButton;
    private Button okButton;

    /**
     * Assigned in onCreate from getContext() and used there for the preference lookup.
     */
    private Context context;

    public AppInfoDialog(Context context) {
        super(context, R.style.DialogTheme);
        // Screens that keep this dialog check its owner before showing it again.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        // Zero and null act as the "not set" markers that onCreate tests before replaying each
        // field.
        iconResId = 0;
        messageColor = 0;
        textScale = 0.0f;

        okText = null;
        cancelText = null;
    }

    /**
     * Always sets the same drawable and takes no argument. Before onCreate the id is only kept,
     * and it is shown only if the app info block ends up visible.
     */
    public final void setIconResource() {
        if (iconView != null) {
            iconView.setImageResource(R.drawable.flashapp_icon);
        } else {
            this.iconResId = R.drawable.flashapp_icon;
        }
    }

    public final void setMessageColor(int color) {
        if (messageView != null) {
            messageView.setTextColor(color);
        } else {
            messageColor = color;
        }
    }

    /**
     * Before onCreate the listener is kept and attached to the OK button during creation;
     * afterwards it is attached at once.
     */
    public final void setOkListener(View.OnClickListener listener) {
        if (okButton != null) {
            okButton.setOnClickListener(listener);
        } else {
            okListener = listener;
        }
    }

    public final void setOkText(String text) {
        if (okButton != null) {
            okButton.setText(text);
        } else {
            okText = text;
        }
    }

    public final void setCancelListener(View.OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(listener);
        } else {
            cancelListener = listener;
        }
    }

    public final void setCancelText(String text) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        } else {
            cancelText = text;
        }
    }

    public final void setAppName(String argCharSequence) {
        if (appNameView != null) {
            appNameView.setText(argCharSequence);
        } else {
            appName = argCharSequence;
        }
    }

    public final void setAppSize(String argCharSequence) {
        if (appSizeView != null) {
            appSizeView.setText(argCharSequence);
        } else {
            appSize = argCharSequence;
        }
    }

    public final void setAppCount(String argCharSequence) {
        if (appCountView != null) {
            appCountView.setText(argCharSequence);
        } else {
            appCount = argCharSequence;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();

        // The layout must be set before the findViewById calls below, which return null otherwise.
        setContentView(R.layout.dialog);

        appInfoLayout = (LinearLayout) findViewById(R.id.dialog_app_info);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        iconView = (ImageView) findViewById(R.id.dialog_app_icon);
        appNameView = (TextView) findViewById(R.id.dialog_app_name);
        appSizeView = (TextView) findViewById(R.id.dialog_app_size);
        appCountView = (TextView) findViewById(R.id.dialog_app_count);
        cancelButton = (Button) findViewById(R.id.cancel);
        okButton = (Button) findViewById(R.id.ok);

        final boolean isAppInfoShown = AppPreferences.isAppInfoShown(context);
        // When the preference is off, the whole block is hidden and the kept icon, name, size and
        // count are left unapplied; later setters still write into the hidden views.
        if (!isAppInfoShown) {
            appInfoLayout.setVisibility(View.GONE);
        } else {
            appInfoLayout.setVisibility(View.VISIBLE);
            if (iconResId != 0) {
                iconView.setImageResource(iconResId);
            }
            if (appName != null) {
                appNameView.setText(appName);
            }
            if (appSize != null) {
                appSizeView.setText(appSize);
            }
            if (appCount != null) {
                appCountView.setText(appCount);
            }
        }

        // Replays values kept by setters called before creation; after this point the setters
        // write to the views directly.
        if (message != null) {
            messageView.setText(message);
        }
        if (messageColor != 0) {
            messageView.setTextColor(messageColor);
        }
        if (title != null) {
            titleView.setText(title);
        }
        if (okListener != null) {
            okButton.setOnClickListener(okListener);
        }
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
        if (okText != null) {
            okButton.setText(okText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }

        // Touches outside the window no longer dismiss the dialog.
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
        // Does not call the AlertDialog implementation: the text goes only to this layout's
        // message view, or is kept until onCreate finds it.
        if (messageView != null) {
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
        // Like setMessage, this bypasses the base class, so the text appears only in this layout's
        // title view.
        if (titleView != null) {
            titleView.setText(title);
        } else {
            this.title = title;
        }
    }
}
