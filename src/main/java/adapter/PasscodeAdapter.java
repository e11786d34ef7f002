package adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import app.notify.LabeledValue;

/**
 * Base of the keypad adapters that PasscodeView lays out: a fixed list of keys, each a
 * LabeledValue whose type tells a digit (0), delete (1), clear (2) or a hidden cell (-1).
 */
public abstract class PasscodeAdapter extends BaseAdapter {
    private final List<LabeledValue> items;

    protected PasscodeAdapter(List<LabeledValue> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LabeledValue getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
