/*
 * Builds a popup list at an anchor view from two parallel lists of titles and icon resources. show
 * replaces any window still open with a new ListPopupWindow. The inner adapter reads both lists by
 * position each time it draws a row. Rows are built in code as a horizontal layout of an icon and
 * a text, and a row is reused when the list hands it back.
 */
package app.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Small anchored menu of icon-and-text rows. Items are shown in the order they were added, and the
 * position given to the click listener is that same order (the first addItem is 0). A click closes
 * the menu before the listener runs.
 */
public class PopupMenu {
    /**
     * The same index in titles and icons describes one item. addItem is the only writer, so the
     * two lists keep the same length.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();
    /**
     * The window from the latest show, or null before the first show. dismiss and isShowing rely
     * on the null case.
     */
    private ListPopupWindow popupWindow;

    public PopupMenu() {
    }

    public void addItem(String title, int iconRes) {
        titles.add(title);
        icons.add(iconRes);
    }

    public void show(Context context, View anchor, AdapterView.OnItemClickListener listener) {
        // Closes the earlier window, so calling show twice leaves only one popup on screen.
        dismiss();
        ListPopupWindow window = new ListPopupWindow(context);
        window.setAdapter(new MenuAdapter(context));
        window.setAnchorView(anchor);
        window.setModal(true);
        // The 220 dp width becomes pixels for the screen, for example 440 px at density 2.0.
        window.setContentWidth(dp(context, 220));
        window.setDropDownGravity(Gravity.END);
        window.setOnItemClickListener((parent, view, position, id) -> {
            // The popup is gone before the listener runs, so a listener that changes the screen or
            // opens another menu does not leave this one on top.
            window.dismiss();
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        popupWindow = window;
        window.show();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private static int dp(Context context, float value) {
        // applyDimension gives a float, and the cast drops the fraction. For example, 24 dp at
        // density 2.625 gives 63 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private final class MenuAdapter extends BaseAdapter {
        private final Context context;

        MenuAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it matches the order of addItem.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            // Only rows built in the else branch are LinearLayouts, so a reused row always has the
            // icon as child 0 and the text as child 1, which the casts below depend on.
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                int padding = dp(context, 12);
                row.setPadding(padding, padding, padding, padding);
                ImageView icon = new ImageView(context);
                int size = dp(context, 24);
                row.addView(icon, new LinearLayout.LayoutParams(size, size));
                TextView text = new TextView(context);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMarginStart(dp(context, 16));
                row.addView(text, params);
            }
            ((ImageView) row.getChildAt(0)).setImageResource(icons.get(position));
            ((TextView) row.getChildAt(1)).setText(titles.get(position));
            return row;
        }
    }
}
