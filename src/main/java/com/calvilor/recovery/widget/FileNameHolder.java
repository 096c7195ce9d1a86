package com.calvilor.recovery.widget;

import android.widget.TextView;

final class FileNameHolder {
    final FileNameAdapter adapter;
    TextView nameView;

    private FileNameHolder(FileNameAdapter adapter1) {
        super();
        adapter = adapter1;
    }

    /**
     * The byte argument is ignored and only selects this constructor.
     */
    FileNameHolder(FileNameAdapter adapter1, byte byte0) {
        this(adapter1);
    }
}
