/*
 * Stand-in for pokercc's ExpandableRecyclerView adapter (pokercc.android.expandablerecyclerview),
 * which is not served from Maven Central: not the real library. Groups with child rows in one
 * RecyclerView; a tap on a group row expands or collapses it. Only the members this project uses.
 */
package pokercc.android.expandablerecyclerview;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class ExpandableAdapter<VH extends ExpandableAdapter.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    private static final long ANIM_DURATION = 300L;
    private static final Object PAYLOAD_EXPAND = new Object();

    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();
    private RecyclerView recyclerView;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    protected abstract VH onCreateGroupViewHolder(ViewGroup viewGroup, int viewType);

    protected abstract VH onCreateChildViewHolder(ViewGroup viewGroup, int viewType);

    protected abstract void onBindGroupViewHolder(VH holder, int groupPosition, boolean expand,
                                                  List<? extends Object> payloads);

    protected abstract void onBindChildViewHolder(VH holder, int groupPosition, int childPosition,
                                                  List<? extends Object> payloads);

    /** Called on the group row after its group was expanded or collapsed. */
    protected abstract void onGroupViewHolderExpandChange(VH holder, int groupPosition,
                                                          long animDuration, boolean expand);

    public boolean isExpand(int groupPosition) {
        return expandedGroups.get(groupPosition, false);
    }

    public void expandAll() {
        for (int i = 0; i < getGroupCount(); i++) {
            setExpand(i, true, true);
        }
    }

    public void collapseAll() {
        for (int i = 0; i < getGroupCount(); i++) {
            setExpand(i, false, true);
        }
    }

    private void setExpand(int groupPosition, boolean expand, boolean anim) {
        if (groupPosition < 0 || groupPosition >= getGroupCount() || isExpand(groupPosition) == expand) {
            return;
        }
        int groupAdapterPosition = adapterPositionOfGroup(groupPosition);
        int childCount = getChildCount(groupPosition);
        expandedGroups.put(groupPosition, expand);
        if (expand) {
            notifyItemRangeInserted(groupAdapterPosition + 1, childCount);
        } else {
            notifyItemRangeRemoved(groupAdapterPosition + 1, childCount);
        }
        notifyItemChanged(groupAdapterPosition, PAYLOAD_EXPAND);
        RecyclerView.ViewHolder holder = recyclerView == null ? null
                : recyclerView.findViewHolderForAdapterPosition(groupAdapterPosition);
        if (holder instanceof ViewHolder) {
            @SuppressWarnings("unchecked")
            VH groupHolder = (VH) holder;
            onGroupViewHolderExpandChange(groupHolder, groupPosition, anim ? ANIM_DURATION : 0L, expand);
        }
    }

    private int adapterPositionOfGroup(int groupPosition) {
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            position += 1 + (isExpand(i) ? getChildCount(i) : 0);
        }
        return position;
    }

    /** {group, child} for an adapter position; child is -1 for a group row. */
    private int[] locate(int adapterPosition) {
        int position = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            if (position == adapterPosition) {
                return new int[]{group, -1};
            }
            position++;
            if (isExpand(group)) {
                int children = getChildCount(group);
                if (adapterPosition < position + children) {
                    return new int[]{group, adapterPosition - position};
                }
                position += children;
            }
        }
        throw new IndexOutOfBoundsException("position " + adapterPosition);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += 1 + (isExpand(group) ? getChildCount(group) : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return onCreateGroupViewHolder(parent, viewType);
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        int[] location = locate(position);
        if (location[1] < 0) {
            holder.itemView.setOnClickListener(v -> {
                int adapterPosition = holder.getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    int group = locate(adapterPosition)[0];
                    setExpand(group, !isExpand(group), true);
                }
            });
            onBindGroupViewHolder(holder, location[0], isExpand(location[0]), payloads);
        } else {
            onBindChildViewHolder(holder, location[0], location[1], payloads);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }
}
