/*
 * Help button of PhoneNotSupportScreen: it opens HelpActivity from the screen's activity, so no
 * NEW_TASK flag is needed even though the intent is built with the application context.
 */
package com.calvilor.recovery.ui.root;

import android.content.Intent;
import android.view.View;

import com.calvilor.recovery.R;
import com.calvilor.recovery.ui.HelpActivity;

final class PhoneNotSupportClickListener implements View.OnClickListener {

    private final PhoneNotSupportScreen screen;

    PhoneNotSupportClickListener(PhoneNotSupportScreen s) {
        screen = s;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.not_support_help:
            Intent helpIntent = new Intent(screen.context, HelpActivity.class);
            screen.activity.startActivity(helpIntent);
            break;
        }
    }

}
