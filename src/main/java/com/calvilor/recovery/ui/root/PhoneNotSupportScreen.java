/*
 * Screen telling the user the device is not supported. It picks a message from the stored failure
 * code, shows it with a help button, reports status 1001, and logs an event carrying the product
 * model.
 */
package com.calvilor.recovery.ui.root;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.ui.keys.FinishCallback;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;

public final class PhoneNotSupportScreen extends SemiView {

    private Button helpButton;
    private TextView messageText;
    private View.OnClickListener helpClickListener = new PhoneNotSupportClickListener(
            this);

    public PhoneNotSupportScreen(Activity a, LinearLayout l, FinishCallback n) {
        super(a, l, n);
    }

    @Override
    public void onShow() {
        inflateLayout(R.layout.phone_not_support_semiview);
        messageText = (TextView) activity.findViewById(R.id.not_supoort_tv);
        helpButton = (Button) activity.findViewById(R.id.not_support_help);
        helpButton.setOnClickListener(helpClickListener);

        String message;
        // Codes 110 and 120 select the version_too_low and version_too_high strings, each
        // formatted with the stored flash error message; any other code gets the generic
        // do_not_support_phone_type text.
        switch (AppPreferences.getFailedCode(context)) {
        case 110:
            message = String.format(
                    context.getString(R.string.version_too_low),
                    AppPreferences.getFlashErrorMessage(context));
            break;
        case 120:
            message = String.format(
                    context.getString(R.string.version_too_high),
                    AppPreferences.getFlashErrorMessage(context));
            break;
        default:
            message = context.getString(R.string.do_not_support_phone_type);
            break;
        }
        messageText.setText(message);
        reporter.setStatus(1001);
        // The event label is the model and the message joined with no separator.
        StatService.onEvent(context, "Phone not support rec server", Util.readBuildProperty("ro.product.model") + message);
    }

}
