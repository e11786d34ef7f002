package ui.gallery;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import app.mvp.BindingViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection that the gallery's folder and item lists share. It is kept as paths, so it
 * survives the list being cleared and refilled in place.
 */
abstract class SelectionAdapter<T, B extends ViewBinding> extends RecyclerView.Adapter<BindingViewHolder<B>> {
    /** The fragment's own list instance, read live. */
    protected final List<T> items;
    protected final List<String> selectedPaths = new ArrayList<>();

    SelectionAdapter(List<T> items) {
        this.items = items;
    }

    protected abstract String pathOf(T item);

    /**
     * A toggle: when every item is selected the selection is cleared, otherwise every item is
     * selected.
     */
    public void selectAll() {
        if (isAllSelected()) {
            selectedPaths.clear();
        } else {
            selectedPaths.clear();
            for (T item : items) {
                selectedPaths.add(pathOf(item));
            }
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        return !items.isEmpty() && getSelected().size() == items.size();
    }

    /**
     * The list was refilled: paths that no longer exist are dropped from the selection.
     */
    public void notifyDataChanged() {
        List<String> paths = new ArrayList<>();
        for (T item : items) {
            paths.add(pathOf(item));
        }
        selectedPaths.retainAll(paths);
        notifyDataSetChanged();
    }

    /**
     * A new list in the current order.
     */
    protected List<T> getSelected() {
        List<T> selected = new ArrayList<>();
        for (T item : items) {
            if (selectedPaths.contains(pathOf(item))) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<B> holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected void toggleSelection(int position) {
        String path = pathOf(items.get(position));
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }
        notifyItemChanged(position);
    }
}
