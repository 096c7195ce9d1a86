package com.calvilor.recovery.widget;

import android.widget.CheckBox;
import android.widget.TextView;

final class CheckBoxItemHolder {
    final CheckBoxListAdapter adapter;
    TextView nameView;
    TextView sizeView;
    TextView timeView;
    CheckBox checkBox;

    private CheckBoxItemHolder(CheckBoxListAdapter checkboxlistadapter) {
        super();
        adapter = checkboxlistadapter;
    }

    /**
     * The byte argument is ignored and only selects this constructor.
     */
    CheckBoxItemHolder(CheckBoxListAdapter checkboxlistadapter, byte byte0) {
        this(checkboxlistadapter);
    }
}
