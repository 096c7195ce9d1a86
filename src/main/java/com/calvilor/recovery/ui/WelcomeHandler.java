/*
 * Applies the splash screen look on the UI thread for messages sent by WelcomeLoadThread. Message
 * 1 sets the built-in background and a sized logo, and message 2 hides the logo and shows the
 * loaded background.
 */
package com.calvilor.recovery.ui;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvilor.recovery.R;

final class WelcomeHandler extends Handler {
	final WelcomeActivity activity;
	
	WelcomeHandler(WelcomeActivity a) {
		this.activity = a;
	}

	@Override
	public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.activity.backgroundLayout.setBackgroundResource(R.drawable.welcome_bg);
                DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
                // The logo is a square three fifths of the screen width, placed a fifth of the
                // height down; on a 1080x1920 screen that is 648 px with a 384 px top margin.
                int logoSideLength = (dm.widthPixels * 3) / 5;
                int paddingHeight = dm.heightPixels / 5;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(logoSideLength, logoSideLength);
                lp.setMargins(0, paddingHeight, 0, 0);
                this.activity.logoView.setLayoutParams(lp);
                this.activity.logoView.setBackgroundResource(R.drawable.welcome_logo);
                this.activity.logoView.setPadding(0, paddingHeight, 0, 0);
                this.activity.logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                this.activity.logoView.setVisibility(View.VISIBLE);
                break;
            case 2:
                this.activity.logoView.setVisibility(View.GONE);
                // Reads the static field that WelcomeLoadThread fills before sending message 2.
                this.activity.backgroundLayout.setBackgroundDrawable(WelcomeActivity.backgroundDrawable);
                break;
        }
	}

}
