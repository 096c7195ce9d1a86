/*
 * Feeds a list view with single-choice rows for FileItems, showing name, size, time and a radio
 * button. Each time a row is drawn, its button and its FileItem's checked flag are set to whether
 * the row's position equals selectedPosition. Rows are reused through the RadioItemViews kept in
 * the view's tag.
 */
package com.calvilor.recovery.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvilor.recovery.R;

import java.util.ArrayList;

public final class RadioListAdapter extends BaseAdapter {
    int selectedPosition;
    ArrayList items;
    Context context;
    private LayoutInflater inflater;

    public RadioListAdapter(Context context, ArrayList items) {
        selectedPosition = 0;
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
        RadioItemViews holder;
        if (view == null) {
            holder = new RadioItemViews(this);
            view = inflater.inflate(R.layout.list_item_radio, null);
            holder.titleText = (TextView) view.findViewById(R.id.file_name);
            holder.subtitleText = (TextView) view.findViewById(R.id.file_size);
            holder.valueText = (TextView) view.findViewById(R.id.file_time);
            holder.radioButton = (RadioButton) view.findViewById(R.id.radio);
            view.setTag(holder);
        }else {
            holder = (RadioItemViews) view.getTag();
        }
        // Gives each button its row position as id, replacing the id from the layout.
        holder.radioButton.setId(i);
        holder.titleText.setText(((FileItem) items.get(i)).getName());
        holder.subtitleText.setText(((FileItem) items.get(i)).getSize());
        holder.valueText.setText(((FileItem) items.get(i)).getTime());
        holder.radioButton.setChecked(((FileItem) items.get(i)).getChecked());
        // A new listener is attached on every draw, and the setChecked calls below run after it,
        // so a change in state there reaches it.
        holder.radioButton.setOnCheckedChangeListener(new CheckedChangeListener(this));
        // Whatever the item held, the row ends up checked only at selectedPosition, and the
        // FileItem is rewritten to match.
        if (i == selectedPosition) {
            holder.radioButton.setChecked(true);
            ((FileItem) items.get(i)).setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
            ((FileItem) items.get(i)).setChecked(false);
        }
        return view;
    }
}
