/*
 * Keeps one row's name view, stored as the row's tag so FileNameAdapter can reuse it.
 */
package com.calvilor.recovery.widget;

import android.widget.TextView;

final class FileNameHolder {
    final FileNameAdapter adapter;
    TextView nameView;

    FileNameHolder(FileNameAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
