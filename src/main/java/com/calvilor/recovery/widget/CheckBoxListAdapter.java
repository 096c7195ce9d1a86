/*
 * Feeds a list view with one checkbox row per FileItem, showing its name, size, time and checked
 * state. getView inflates a row only when no recycled view is offered; otherwise it reuses the
 * CheckBoxItemHolder kept in the view's tag.
 */
package com.calvilor.recovery.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvilor.recovery.R;

import java.util.ArrayList;

public final class CheckBoxListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Raw list: each element is cast to FileItem when its row is drawn, so any other type fails
     * there with a ClassCastException.
     */
    private ArrayList items = null;
    private Context context;

    public CheckBoxListAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int i) {
        return items.get(i);
    }

    public final long getItemId(int i) {
        // The row id is just its position.
        return (long) i;
    }

    public final View getView(int i, View view, ViewGroup parent) {
        CheckBoxItemHolder holder = null;
        if (view == null) {
            holder = new CheckBoxItemHolder(this);
            view = inflater.inflate(R.layout.list_item_checkbox, null);
            holder.nameView = (TextView) view.findViewById(R.id.file_name);
            holder.sizeView = (TextView) view.findViewById(R.id.file_size);
            holder.timeView = (TextView) view.findViewById(R.id.file_time);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(holder);
        }else
        {
            holder = (CheckBoxItemHolder) view.getTag();
        }
        
        holder.nameView.setText(((FileItem) items.get(i)).getName());
        holder.sizeView.setText(((FileItem) items.get(i)).getSize());
        holder.timeView.setText(((FileItem) items.get(i)).getTime());
        // The checkbox only mirrors the item's flag; no listener is set here, so toggling it does
        // not update the FileItem.
        holder.checkBox.setChecked(((FileItem) items.get(i)).getChecked());
        return view;
    }
}
