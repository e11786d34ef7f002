/*
 * Lays out key views supplied by an adapter in a three-column keypad grid. Setting an adapter
 * registers an observer and notifies it, so addAdapterViews rebuilds the children, wiring each
 * one's click to the OnItemClickListener with its position and adapter item. onMeasure decides per
 * axis whether the size is fixed, measures each visible child either to an exact cell or to its
 * own size, groups children into Row objects and sizes this view. onLayout then places the
 * children from those rows, so it depends on the rows, columnWidth and rowHeight left by the
 * latest measure.
 */
package com.solrivex.mobile.view.passcode;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import adapter.DefaultPasscodeAdapter;
import adapter.PasscodeAdapter;

import java.util.ArrayList;

/**
 * Grid of adapter keys, three per row. A WRAP_CONTENT dimension sizes to the keys plus padding; any
 * other value splits the measured size inside the padding evenly among columns or rows.
 */
public class PasscodeView extends ViewGroup {

    private PasscodeAdapter adapter;
    /**
     * Rebuilt on every measure from the current children; onLayout reads it without regrouping.
     */
    private ArrayList<Row> rows;
    /**
     * First an estimate set by addAdapterViews, then replaced by the number of Row groups after
     * each measure.
     */
    private int rowCount;
    private int columnCount;
    /**
     * The inner width divided by columnCount when fixedWidth is true, otherwise the WRAP_CONTENT
     * constant.
     */
    private int columnWidth;
    private int rowHeight;
    private OnItemClickListener itemClickListener;
    /**
     * Recomputed at the start of every onMeasure and read again by onLayout.
     */
    private boolean fixedWidth = false;
    private boolean fixedHeight = false;
    /**
     * Each adapter change notification rebuilds all children and recomputes the counts.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            addAdapterViews();
        }
    };

    public PasscodeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Collects one grid row's views with running size totals; addView reads measured sizes, so
     * children must be measured before they are added.
     */
    private static final class Row {
        private ArrayList<View> views = new ArrayList<>();
        private int maxHeight = 0;
        private int totalWidth = 0;

        public Row() {
        }

        public void addView(View view) {
            PasscodeView.PasscodeLayoutParams lp = (PasscodeView.PasscodeLayoutParams) view.getLayoutParams();
            // The row's height is its tallest child including vertical margins.
            maxHeight = Math.max(maxHeight, lp.topMargin + view.getMeasuredHeight() + lp.bottomMargin);
            totalWidth += lp.leftMargin + view.getMeasuredWidth() + lp.rightMargin;
            views.add(view);
        }

        public int size() {
            return views.size();
        }

        public ArrayList<View> getViews() {
            return views;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public int getTotalWidth() {
            return totalWidth;
        }
    }

    /**
     * Example: a measured height of 1000 with 20 padding top and bottom across 4 rows gives 960 /
     * 4 = 240; integer division drops any remainder.
     */
    private int computeRowHeight() {
        return fixedHeight
                ? (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / rowCount
                : LayoutParams.WRAP_CONTENT;
    }

    /**
     * MATCH_PARENT or an explicit size counts as fixed; the rowCount check keeps computeRowHeight
     * from dividing by zero, and missing layout params mean not fixed.
     */
    private boolean hasFixedHeight() {
        return getLayoutParams() != null
                && getLayoutParams().height != LayoutParams.WRAP_CONTENT
                && rowCount > 0;
    }

    /**
     * Example: a measured width of 720 with 30 padding on each side gives 660 / 3 = 220 per
     * column.
     */
    private int computeColumnWidth() {
        return fixedWidth
                ? (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / columnCount
                : LayoutParams.WRAP_CONTENT;
    }

    private boolean hasFixedWidth() {
        return getLayoutParams() != null
                && getLayoutParams().width != LayoutParams.WRAP_CONTENT
                && columnCount > 0;
    }

    /**
     * MATCH_PARENT or WRAP_CONTENT on an unfixed axis gives AT_MOST; any other case, such as an
     * explicit pixel size, gives EXACTLY.
     */
    private int getMeasureSpecMode(int layoutParam, boolean fixedSize) {
        if ((layoutParam == LayoutParams.MATCH_PARENT
                || layoutParam == LayoutParams.WRAP_CONTENT)
                && !fixedSize) {
            return MeasureSpec.AT_MOST;
        } else {
            return MeasureSpec.EXACTLY;
        }
    }

    private void init() {
        rows = new ArrayList<>();
        // The default adapter's notification fills the grid during construction.
        setAdapter(new DefaultPasscodeAdapter(getContext()));
    }

    private void addAdapterViews() {
        if (adapter != null) {
            int size = adapter.getCount();
            for (int adapterPosition = 0; adapterPosition < size; adapterPosition++) {
                View viewToAdd = null;
                // The child already at this index is detached and handed to getView as its view to
                // reuse.
                if (getChildCount() > adapterPosition) {
                    viewToAdd = getChildAt(adapterPosition);
                }
                if (viewToAdd != null) {
                    removeViewInLayout(viewToAdd);
                }

                viewToAdd = adapter.getView(adapterPosition, viewToAdd, this);
                // A final copy of the index is needed for the listener, which reports the key's
                // adapter position.
                final int position = adapterPosition;
                viewToAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(PasscodeView.this, position, v, adapter.getItem(position));
                        }
                    }
                });
                // The view's own params are kept only when they are PasscodeLayoutParams;
                // otherwise WRAP_CONTENT with zero margins is used.
                PasscodeLayoutParams lp = generateDefaultLayoutParams();
                if (viewToAdd.getLayoutParams() != null && viewToAdd.getLayoutParams() instanceof PasscodeLayoutParams) {
                    lp = (PasscodeLayoutParams) viewToAdd.getLayoutParams();
                }
                // Adding in layout triggers no layout per child; a single requestLayout follows
                // the loop.
                addViewInLayout(viewToAdd, adapterPosition, lp, true);
            }
            // Drops surplus children past the adapter count, e.g. 12 children and 10 items removes
            // two from index 10.
            removeViewsInLayout(size, getChildCount() - size);
            requestLayout();
        }
        // The keypad is laid out in three columns
        columnCount = 3;
        // groupChildrenIntoRows divides by columnCount, so it must be set before the
        // first measure. A partial row counts here (10 keys give 4 rows); grouping later
        // replaces this count.
        rowCount = (int) Math.ceil((double) getChildCount() / (double) columnCount);
    }

    /**
     * Each columnCount indexes make one row, started at its first visible child; GONE children
     * join no row.
     */
    private void groupChildrenIntoRows() {
        rows.clear();
        Row row = new Row();
        int rowIndex = -1;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Rows follow the child index, not the visible order: with three columns index 7
                // is in row 2, so a GONE key shortens its row instead of shifting later keys up,
                // and a fully GONE row creates no Row.
                if (i / columnCount != rowIndex) {
                    rowIndex = i / columnCount;
                    row = new Row();
                    rows.add(row);
                    row.addView(child);
                } else {
                    row.addView(child);
                }
            }
        }
        rowCount = rows.size();
    }

    /**
     * Params of any other type are converted through generateLayoutParams before the child is
     * added.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof PasscodeLayoutParams;
    }

    public PasscodeAdapter getAdapter() {
        return adapter;
    }

    public static final class PasscodeLayoutParams extends ViewGroup.MarginLayoutParams {

        public PasscodeLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public PasscodeLayoutParams(int width, int height) {
            super(width, height);
        }

        public PasscodeLayoutParams() {
            super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected PasscodeLayoutParams generateDefaultLayoutParams() {
        return new PasscodeLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public PasscodeLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PasscodeLayoutParams(getContext(), attrs);
    }

    @Override
    protected PasscodeLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are copied; margins in the passed params are not carried over.
        return new PasscodeLayoutParams(p.width, p.height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are positioned on every pass, also when this view's bounds are unchanged, since
        // new or re-measured children have no other place to get their bounds.
        int currentTop = getPaddingTop();
        int currentLeft = getPaddingLeft();
        // This local shadows the field; the field is read through this.rowHeight.
        int rowHeight;
        for (Row row : rows) {
            if (row.size() > 0) {
                rowHeight = row.getMaxHeight();
                currentLeft = getPaddingLeft();
                for (View child : row.getViews()) {
                    PasscodeLayoutParams passcodeLayoutParams = (PasscodeLayoutParams) child.getLayoutParams();
                    int childWidth;
                    int childHeight;
                    if (fixedWidth) {
                        // On a fixed axis the child fills its cell minus its margins, matching the
                        // size it was measured to.
                        childWidth = columnWidth - passcodeLayoutParams.leftMargin - passcodeLayoutParams.rightMargin;
                    } else {
                        childWidth = child.getMeasuredWidth();
                    }
                    if (fixedHeight) {
                        childHeight = this.rowHeight - passcodeLayoutParams.topMargin - passcodeLayoutParams.bottomMargin;
                    } else {
                        childHeight = child.getMeasuredHeight();
                    }

                    currentLeft += passcodeLayoutParams.leftMargin;
                    // The top margin is added for this child only and undone after it, so each
                    // child in a row starts from the same row top.
                    currentTop += passcodeLayoutParams.topMargin;

                    child.layout(currentLeft, currentTop, currentLeft + childWidth, currentTop + childHeight);

                    currentLeft += childWidth + passcodeLayoutParams.rightMargin;
                    currentTop -= passcodeLayoutParams.topMargin;
                }
                // With a fixed height each row advances by the cell height rather than by its
                // tallest child.
                if (fixedHeight) {
                    rowHeight = this.rowHeight;
                }
                currentTop += rowHeight;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first call sets measured dimensions from the incoming specs, which
        // computeColumnWidth and computeRowHeight read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fixedWidth = hasFixedWidth();
        fixedHeight = hasFixedHeight();
        columnWidth = computeColumnWidth();
        // rowCount here comes from the previous grouping or from addAdapterViews' estimate.
        rowHeight = computeRowHeight();

        int count = getChildCount();
        View childView;
        PasscodeLayoutParams passcodeLayoutParams;
        int width;
        int height;
        int measureWidth;
        int measureHeight;
        for (int i = 0; i < count; i++) {
            childView = getChildAt(i);
            if (childView.getVisibility() != GONE) {
                passcodeLayoutParams = (PasscodeLayoutParams) childView.getLayoutParams();
                if (fixedWidth) {
                    // Example: a 220 column with 10 left and right margins measures the child at
                    // exactly 200.
                    width = columnWidth - passcodeLayoutParams.leftMargin - passcodeLayoutParams.rightMargin;
                    measureWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                } else {
                    width = passcodeLayoutParams.width;
                    measureWidth = MeasureSpec.makeMeasureSpec(
                            (width == LayoutParams.MATCH_PARENT) ? LayoutParams.WRAP_CONTENT : width,
                            getMeasureSpecMode(width, fixedWidth));
                }
                if (fixedHeight) {
                    height = rowHeight - passcodeLayoutParams.topMargin - passcodeLayoutParams.bottomMargin;
                    measureHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                } else {
                    height = passcodeLayoutParams.height;
                    measureHeight = MeasureSpec.makeMeasureSpec(
                            (height == LayoutParams.MATCH_PARENT) ? LayoutParams.WRAP_CONTENT : height,
                            getMeasureSpecMode(height, fixedHeight));
                }
                childView.measure(measureWidth, measureHeight);
            }
        }
        // Grouping must follow measuring because Row.addView sums measured sizes.
        groupChildrenIntoRows();

        int h = 0;
        int w = 0;
        for (Row row : rows) {
            w = Math.max(row.getTotalWidth(), w);
            h += row.getMaxHeight();
        }

        // An unfixed axis takes the content size: widest row and summed row heights, margins
        // and padding included.
        if (!fixedWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
        }
        if (!fixedHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }

        // This second call sets the final size; a fixed axis keeps the spec it was given.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAdapter(PasscodeAdapter adapter) {
        this.adapter = adapter;
        // Registering before notifying lets the notification rebuild the children right away.
        this.adapter.registerDataSetObserver(dataSetObserver);
        this.adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * object is adapter.getItem(position) for the tapped key.
         */
        void onItemClick(PasscodeView parent, int position, View view, Object object);
    }
}
