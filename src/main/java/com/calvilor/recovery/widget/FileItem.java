/*
 * Plain holder for one listed file: display name, path, size and time text, and a checked flag
 * that the list adapters read and RadioListAdapter also rewrites.
 */
package com.calvilor.recovery.widget;

public final class FileItem {
    private String name;
    private String path;
    /**
     * Size and time are kept as ready-to-show strings, set directly into the row text views.
     */
    private String size;
    private String time;
    /**
     * New items start unchecked.
     */
    private boolean checked = false;

    public final String getName() {
        return name;
    }

    public final void setName(String s) {
        name = s;
    }

    public final void setChecked(boolean flag) {
        checked = flag;
    }

    public final String getSize() {
        return size;
    }

    public final void setSize(String s) {
        size = s;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(String s) {
        time = s;
    }

    public final void setPath(String s) {
        path = s;
    }

    public final boolean getChecked() {
        return checked;
    }

    public final String getPath() {
        return path;
    }
}
