/*
 * Vertical LinearLayout that builds one centered TextView in code, with 15 sp text, 24 dp padding
 * on every side and the app's no-data string as its first text. setEmptyText and getEmptyText work
 * on that TextView, while show and hide switch the whole view between VISIBLE and GONE, so when
 * hidden it takes no layout space.
 */
package com.studio.vault.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.storevn.applock.R;

/**
 * Centered message shown in place of an empty list: the app's no-data text unless setEmptyText
 * gives another; show and hide switch the whole view on and off.
 */
public class EmptyDataView extends LinearLayout {
    private final TextView messageView;

    public EmptyDataView(Context context) {
        this(context, null);
    }

    public EmptyDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Converts 24 dp to pixels for the current density, e.g. 48 px at density 2; the int cast
        // drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setText(R.string.lbl_no_data);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEmptyText(CharSequence text) {
        messageView.setText(text);
    }

    public CharSequence getEmptyText() {
        return messageView.getText();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
