/*
 * Shows an error panel whose retry and ignore buttons go to NetworkErrorClickListener. That
 * listener records a status on this view's reporter and then finishes through its callback. Each
 * show inflates the layout, binds both buttons and fills both text views from string resources.
 */
package com.calvilor.recovery.ui.root;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvilor.recovery.R;
import com.calvilor.recovery.ui.keys.FinishCallback;

public final class NetworkErrorView extends SemiView {
    /**
     * Created with this view as its owner, so button clicks reach this view's reporter and
     * callback fields.
     */
    private View.OnClickListener clickListener = new NetworkErrorClickListener(this);
    private Button ignoreButton;
    private TextView errorText;
    private TextView errorTipText;
    private Button retryButton;

    public NetworkErrorView(Activity activity, LinearLayout parent, FinishCallback callback) {
        super(activity, parent, callback);
    }


    @Override
    public final void onShow() {
        inflateLayout(R.layout.can_not_connect_network);
        retryButton = (Button) activity.findViewById(R.id.network_retry);
        retryButton.setOnClickListener(clickListener);
        ignoreButton = (Button) activity.findViewById(R.id.network_ignore);
        ignoreButton.setOnClickListener(clickListener);
        errorText = (TextView) activity.findViewById(R.id.can_not_connect_network);
        // Both texts are set from resources on every show, replacing whatever the layout declares.
        errorText.setText(context.getString(R.string.fetch_info_error_warning));
        errorTipText = (TextView) activity.findViewById(R.id.can_not_connect_network_tip);
        errorTipText.setText(context.getString(R.string.fetch_info_error_tips));
    }
}
