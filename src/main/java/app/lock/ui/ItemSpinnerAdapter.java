/*
 * Spinner adapter over a string array whose rows use the item_spinner layout; in the dropdown,
 * empty strings become very short rows.
 */
package app.lock.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.storevn.applock.R;

import app.util.DisplayUtils;

public class ItemSpinnerAdapter extends ArrayAdapter<String> {
    public ItemSpinnerAdapter(Context context, String[] arr) {
        super(context, R.layout.item_spinner, arr);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row's height is
        // set fresh.
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner, parent, false);
        TextView textViewTitle = (TextView) rowView.findViewById(R.id.tv_title);
        textViewTitle.setText(getItem(position));
        ViewGroup.LayoutParams params = textViewTitle.getLayoutParams();
        // Empty or null items get a height of 5 raw pixels, not dp. Other items get 40 dp
        // converted to pixels for the current screen.
        if (TextUtils.isEmpty(getItem(position))) {
            params.height = 5;
        } else {
            params.height = DisplayUtils.dpToPx(getContext(), 40);
        }

        textViewTitle.setLayoutParams(params);
        return rowView;
    }
}
