/*
 * Feeds a list view with one row per FileItem that shows only its name. A row is inflated only
 * when the list offers no view to reuse; otherwise its FileNameHolder is read back from the view's
 * tag.
 */
package com.calvilor.recovery.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvilor.recovery.R;

import java.util.ArrayList;

public final class FileNameAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Raw list; every element must be a FileItem, or drawing its row throws a ClassCastException.
     */
    private ArrayList items = null;
    private Context context;

    public FileNameAdapter(Context context, ArrayList items) {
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
        return (long) i;
    }

    public final View getView(int i, View view, ViewGroup parent) {
        FileNameHolder holder = null;
        if (view == null) {
            holder = new FileNameHolder(this);
            view = inflater.inflate(R.layout.list_dir_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.file_name);
            view.setTag(holder);
        }else
        {
            holder = (FileNameHolder) view.getTag();
        }
        // Runs for new and reused rows alike, so a recycled row always shows the current item's
        // name.
        holder.nameView.setText(((FileItem) items.get(i)).getName());
        return view;
    }
}
