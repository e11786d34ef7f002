/*
 * Stand-in for pokercc's ExpandableRecyclerView (pokercc.android.expandablerecyclerview), which is
 * not served from Maven Central: not the real library. A RecyclerView that hosts an
 * ExpandableAdapter; only the members this project calls.
 */
package pokercc.android.expandablerecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ExpandableRecyclerView extends RecyclerView {

    public ExpandableRecyclerView(Context context) {
        super(context);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The adapter set on this view; throws when it is not an ExpandableAdapter. */
    public ExpandableAdapter<?> getExpandableAdapter() {
        Adapter<?> adapter = getAdapter();
        if (!(adapter instanceof ExpandableAdapter)) {
            throw new IllegalStateException("adapter must be an ExpandableAdapter");
        }
        return (ExpandableAdapter<?>) adapter;
    }
}
