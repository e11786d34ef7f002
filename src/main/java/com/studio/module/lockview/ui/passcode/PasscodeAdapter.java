/*
 * Supplies the twelve keypad cells for CustomPasscodeView: ten digit items of type 0 and two icon
 * items, clear with type 2 and delete with type 1, which onKeyPressed uses to tell them apart.
 * getView reuses a single cell layout and shows either the text label or, for PasscodeIconItem
 * entries, the icon. The list order fixes each key's grid position.
 */
package com.studio.module.lockview.ui.passcode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Arrays;

import app.notify.LabeledValue;

import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.MenuIds;
import lockres.StringIds;


class PasscodeAdapter extends adapter.PasscodeAdapter {
    /**
     * Fetched from the system service in the constructor and used for every cell.
     */
    private LayoutInflater inflater;

    /**
     * Digit labels come from string resources, while the two icon items carry empty labels.
     */
    PasscodeAdapter(Context context) {
        // Keypad order: 1-9, clear, 0, delete
        super(Arrays.asList(new LabeledValue[]{
                new LabeledValue(context.getString(StringIds.digit1), 0),
                new LabeledValue(context.getString(StringIds.digit2), 0),
                new LabeledValue(context.getString(StringIds.digit3), 0),
                new LabeledValue(context.getString(StringIds.digit4), 0),
                new LabeledValue(context.getString(StringIds.digit5), 0),
                new LabeledValue(context.getString(StringIds.digit6), 0),
                new LabeledValue(context.getString(StringIds.digit7), 0),
                new LabeledValue(context.getString(StringIds.digit8), 0),
                new LabeledValue(context.getString(StringIds.digit9), 0),
                new PasscodeIconItem("", 2, DrawableIds.checkActiveDrawable),
                new LabeledValue(context.getString(StringIds.digit0), 0),
                new PasscodeIconItem("", 1, DrawableIds.checkInactiveDrawable)
        }));

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The class object used as a tag marks views inflated here; any other convertView is
        // discarded and a new one is inflated.
        if (view == null || view.getTag() != LabeledValue.class) {
            view = inflater.inflate(LayoutIds.gridFileLayout, viewGroup, false);
            view.setTag(LabeledValue.class);
        }

        // A null item leaves the recycled view unchanged.
        LabeledValue item = getItem(position);
        if (item != null) {
            TextView label = view.findViewById(MenuIds.infoMenuId);
            AppCompatImageView icon = view.findViewById(MenuIds.renameMenuId);
            label.setText(String.valueOf(item.getLabel()));
            // Type -1 hides the cell but keeps its grid slot; none of the items built here use -1.
            view.setVisibility(item.getType() == -1 ? View.INVISIBLE : View.VISIBLE);

            if (item instanceof PasscodeIconItem) {
                label.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(((PasscodeIconItem) item).getIconRes());
            } else {
                label.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
                // Clearing the drawable matters when a recycled icon cell is reused for a digit.
                icon.setImageDrawable(null);
            }
        }
        return view;
    }
}
