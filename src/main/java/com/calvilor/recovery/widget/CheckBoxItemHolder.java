/*
 * Holds the views of one checkbox row, stored as the row's tag so a reused row is refilled without
 * new lookups.
 */
package com.calvilor.recovery.widget;

import android.widget.CheckBox;
import android.widget.TextView;

final class CheckBoxItemHolder {
    final CheckBoxListAdapter adapter;
    TextView nameView;
    TextView sizeView;
    TextView timeView;
    CheckBox checkBox;

    CheckBoxItemHolder(CheckBoxListAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
