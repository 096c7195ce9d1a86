package com.calvilor.recovery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves by a single item on each fling
 */
public class CustomGallery extends Gallery {

    /**
     * Fling speed limit; onFling does not read it.
     */
    private final int maxFlingSpeed = 800;

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive velocityX (a swipe from left to right) maps to DPAD_LEFT, the previous item,
        // and a negative or zero one to DPAD_RIGHT.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    } 

}
