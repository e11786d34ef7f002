package com.studio.vault.ui.custom.floatbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Expandable FAB menu: a switch button at the bottom with the {@link FabTagLayout} entries declared
 * inside it stacked above. The entries show only while the menu is open; tapping the switch opens
 * or closes it, and tapping an entry closes it and reports the entry with its position among the
 * declared entries.
 */
public class FloatingActionButtonPlus extends LinearLayout {
    private final List<FabTagLayout> items = new ArrayList<>();
    private final Set<Integer> hiddenIds = new HashSet<>();
    private FloatingActionButton switchFab;
    private boolean expanded;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(FabTagLayout tagView, int position);
    }

    public FloatingActionButtonPlus(Context context) {
        this(context, null);
    }

    public FloatingActionButtonPlus(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButtonPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        switchFab = new FloatingActionButton(context);
        switchFab.setImageResource(android.R.drawable.ic_input_add);
        switchFab.setOnClickListener(view -> setExpanded(!expanded));
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin / 2, margin, margin);
        addView(switchFab, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated entries were added after the switch; move the switch back to the bottom.
        removeView(switchFab);
        addView(switchFab);
        items.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FabTagLayout) {
                FabTagLayout item = (FabTagLayout) child;
                items.add(item);
                item.setOnClickListener(this::onEntryClick);
            }
        }
        updateItems();
    }

    public FloatingActionButton getSwitchFab() {
        return switchFab;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Keeps the entry with this view id out of the menu, open or closed.
     */
    public void hideItem(int id) {
        hiddenIds.add(id);
        updateItems();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        switchFab.setRotation(expanded ? 45f : 0f);
        updateItems();
    }

    private void onEntryClick(View view) {
        FabTagLayout item = (FabTagLayout) view;
        setExpanded(false);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, items.indexOf(item));
        }
    }

    private void updateItems() {
        for (FabTagLayout item : items) {
            boolean show = expanded && !hiddenIds.contains(item.getId());
            item.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
