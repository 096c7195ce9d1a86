/*
 * Keeps one radio button selected in a RadioListAdapter: turning a button on clears the button and
 * FileItem at the stored selectedPosition, then stores the new button's id.
 */
package com.calvilor.recovery.widget;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.RadioButton;

final class CheckedChangeListener
        implements CompoundButton.OnCheckedChangeListener
{
    final RadioListAdapter group;

    CheckedChangeListener(RadioListAdapter group)
    {
        super();
        this.group = group;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
        if (isChecked)
        {
            // Uncheck the previously selected button and its item, then remember the new one
            RadioButton radiobutton = (RadioButton)((Activity)group.context).findViewById(group.selectedPosition);
            // Null when the activity shows no view with that id, so nothing is cleared.
            if (radiobutton != null)
            {
                ((FileItem)group.items.get(group.selectedPosition)).setChecked(false);
                radiobutton.setChecked(false);
            }
            // Ids double as item positions, since this value also indexes group.items.
            group.selectedPosition = button.getId();
        }
    }
}
