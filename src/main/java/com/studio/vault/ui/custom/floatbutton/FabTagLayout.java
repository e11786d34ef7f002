/*
 * Builds a horizontal, end-aligned row whose first child is a text tag made in code from
 * android:text, followed by the children inflated from XML. Once inflation finishes, each child's
 * clicks go to onEntryClick, and setOnClickListener stores the caller's listener while sending the
 * row's own clicks there too. Any tap is therefore reported with this layout as the view, not the
 * child that was tapped. An empty or missing text hides the tag.
 */
package com.studio.vault.ui.custom.floatbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One entry of a {@link FloatingActionButtonPlus} menu: a text tag (taken from android:text)
 * followed by the child views declared in the layout, usually a mini FloatingActionButton. A tap on
 * the tag or on any child counts as a tap on the entry.
 */
public class FabTagLayout extends LinearLayout {
    private TextView tagView;
    private OnClickListener entryClickListener;

    public FabTagLayout(Context context) {
        this(context, null);
    }

    public FabTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        CharSequence tagText = null;
        if (attrs != null) {
            // Only android:text is requested, so it sits at index 0 of the returned array.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            tagText = a.getText(0);
            a.recycle();
        }
        tagView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        // Tag padding is 8 dp on the sides and half that, 4 dp, above and below; the same 8 dp
        // separates the tag from the next child.
        tagView.setPadding(padding, padding / 2, padding, padding / 2);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(padding);
        // The constructor runs before the XML children are added, so index 0 keeps the tag ahead
        // of all of them.
        addView(tagView, 0, params);
        setTagText(tagText);
    }

    public void setTagText(CharSequence text) {
        tagView.setText(text);
        tagView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The loop also covers the tag at index 0, so taps on the tag count as taps on the entry;
        // views added after inflation get no listener.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this::onEntryClick);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        entryClickListener = listener;
        // The row's own listener is onEntryClick rather than the caller's, so the caller always
        // receives this layout whichever view was tapped.
        super.setOnClickListener(this::onEntryClick);
    }

    private void onEntryClick(View view) {
        if (entryClickListener != null) {
            entryClickListener.onClick(this);
        }
    }
}
