/*
 * Builds a fixed twelve-key list for PasscodeAdapter and draws each key as a large, centred
 * TextView. It reuses the recycled view when that view is a TextView. Keys of type -1 are drawn
 * but kept invisible.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import app.notify.EmptyLabeledValue;
import app.notify.LabeledValue;

/**
 * The keypad PasscodeView shows until it is given another adapter: 1-9, a hidden cell, 0 and
 * delete, as plain text keys.
 */
public class DefaultPasscodeAdapter extends PasscodeAdapter {
    private final Context context;

    public DefaultPasscodeAdapter(Context context) {
        super(Arrays.asList(
                new LabeledValue("1", 0), new LabeledValue("2", 0), new LabeledValue("3", 0),
                new LabeledValue("4", 0), new LabeledValue("5", 0), new LabeledValue("6", 0),
                new LabeledValue("7", 0), new LabeledValue("8", 0), new LabeledValue("9", 0),
                new EmptyLabeledValue(), new LabeledValue("0", 0), new LabeledValue("\u232B", 1)));
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView key = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // The minimum size is 72 dp converted to pixels. For example, a display density of 2.0
        // gives 144 px per side.
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        key.setMinimumWidth(size);
        key.setMinimumHeight(size);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(24);
        LabeledValue item = getItem(position);
        key.setText(item.getLabel());
        // INVISIBLE rather than GONE keeps the cell's space, so the keys after the empty cell stay
        // in their columns.
        key.setVisibility(item.getType() == -1 ? View.INVISIBLE : View.VISIBLE);
        return key;
    }
}
