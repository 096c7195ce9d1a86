/*
 * Screen asking the user to unlock the device: it inflates the need_unlock layout, wires both
 * buttons to one NeedUnlockClickListener, and sets the title to the need_unlock string formatted
 * with the model from RecoveryInfo. It sets no status itself; the click listener does that.
 */
package com.calvilor.recovery.ui.root;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvilor.recovery.R;
import com.calvilor.recovery.ui.keys.FinishCallback;
import com.calvilor.recovery.update.RecoveryInfo;

public final class NeedUnlockScreen extends SemiView {
    private View.OnClickListener clickListener = new NeedUnlockClickListener(this);
    private Button lockButton;
    private Button unlockButton;
    private TextView titleText;

    public NeedUnlockScreen(Activity a, LinearLayout c, FinishCallback n) {
        super(a, c, n);
    }

    @Override
    public void onShow() {
        inflateLayout(R.layout.need_unlock);
        lockButton = (Button) activity.findViewById(R.id.lockBtn);
        lockButton.setOnClickListener(clickListener);
        unlockButton = (Button) activity.findViewById(R.id.unlockBtn);
        unlockButton.setOnClickListener(clickListener);
        titleText = (TextView) activity.findViewById(R.id.needUnlockTitle);
        String model = RecoveryInfo.getYiModel(context);
        // The need_unlock string is expected to hold a placeholder for the model, which
        // String.format fills in.
        titleText.setText(String.format(
                context.getString(R.string.need_unlock), model));
    }
}
