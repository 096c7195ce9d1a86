/*
 * Groups three text views and a radio button of one list item with the RadioListAdapter they
 * belong to.
 */
package com.calvilor.recovery.widget;

import android.widget.RadioButton;
import android.widget.TextView;

final class RadioItemViews
{
    TextView  titleText;
    TextView  subtitleText;
    TextView  valueText;
    RadioButton radioButton;
    final RadioListAdapter group;

    RadioItemViews(RadioListAdapter group)
    {
        super();
        this.group = group;
    }
}
