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

    private RadioItemViews(RadioListAdapter radiobuttongroup)
    {
        super();
        group = radiobuttongroup;
    }

    /**
     * The byte value is unused; this package-visible constructor only forwards to the private one.
     */
    RadioItemViews(RadioListAdapter radiobuttongroup, byte byte0)
    {
        this(radiobuttongroup);
    }
}
