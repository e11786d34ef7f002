/*
 * Shows intruder photos as a grid of thumbnails, each captioned with a fixed label and a date
 * derived from the photo's file name. Rows have two modes, and a single selectionMode flag
 * switches between them. In normal mode a tap hands the photo's path to the listener. A long press
 * turns on selection mode, where taps tick and untick rows instead. The adapter and its view
 * holder share the paths and selectedPaths lists, so every rebind reads the current selection.
 */
package app.intruder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.storevn.applock.R;

import app.binding.IntruderItemBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.mvp.BindingViewHolder;

import app.util2.VaultAppUtils;

public class IntruderPhotoAdapter extends RecyclerView.Adapter<BindingViewHolder<IntruderItemBinding>> {

    private Context context;
    private OnPhotoClickListener listener;
    /**
     * Kept by reference, not copied, so positions index straight into the caller's list; any
     * outside change needs a notify call to stay in step.
     */
    private List<String> paths;
    private boolean selectionMode;
    /**
     * Holds path strings rather than positions, so membership is tested by value; if the same path
     * appears twice in paths, both rows show as selected together.
     */
    private List<String> selectedPaths = new ArrayList<>();

    public IntruderPhotoAdapter(Context context, List<String> paths, OnPhotoClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public BindingViewHolder<IntruderItemBinding> onCreateViewHolder(ViewGroup parent, int i) {
        IntruderItemBinding binding = IntruderItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new PhotoViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<IntruderItemBinding> holder, int position) {
        // Binding is delegated to the holder, whose setPosition override fills the row.
        holder.setPosition(position);
    }

    /**
     * Clears the selection when leaving the mode, and refreshes every row because the checkmark
     * visibility changes on all of them.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedPaths.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Adds or removes the row's path and then redraws only that row.
     */
    private void toggleSelection(int position) {
        String path = paths.get(position);
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }
        notifyItemChanged(position);
    }

    /**
     * Returns the live list, so later toggles or clears change what the caller holds.
     */
    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Works as a toggle by comparing counts: with 5 paths and 5 selected it clears the selection,
     * while with 3 of 5 selected it selects all 5. Selection mode stays on either way.
     */
    public void selectAll() {
        selectionMode = true;
        if (selectedPaths.size() == paths.size()) {
            selectedPaths.clear();
        } else {
            selectedPaths.clear();
            selectedPaths.addAll(paths);
        }
        notifyDataSetChanged();
    }

    public class PhotoViewHolder extends BindingViewHolder<IntruderItemBinding> {
        public PhotoViewHolder(IntruderItemBinding itemBinding) {
            super(itemBinding);
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            String path = paths.get(position);

            // Set name
            String name = String.format("%s\n%s", context.getString(R.string.lbl_intruder_detection), VaultAppUtils.formatFileNameDate(context, new File(path).getName()));
            binding.tvFileName.setText(name);
            VaultAppUtils.loadThumbnail(context, path, 0, binding.ivMedia);

            // The tick circle only shows in selection mode, and its image reflects whether this
            // path is selected.
            if (selectionMode) {
                binding.ivSelect.setVisibility(View.VISIBLE);
                if (selectedPaths.contains(path)) {
                    binding.ivSelect.setImageResource(R.drawable.iv_circle_checked);
                } else {
                    binding.ivSelect.setImageResource(R.drawable.iv_circle_white);
                }
            } else {
                binding.ivSelect.setVisibility(View.GONE);
            }

            // Both listeners capture this bind's position and path and are replaced on every
            // rebind.
            binding.ivMedia.setOnLongClickListener(v -> onItemLongClick(position, v));
            binding.ivMedia.setOnClickListener(v -> onItemClick(position, path, v));
        }

        private void onItemClick(int position, String path, View v) {
            if (selectionMode) {
                toggleSelection(position);
            } else {
                if (listener != null) {
                    listener.onPhotoClick(path);
                }
            }
        }

        /**
         * Consumes the long press (returns true) only when it enters selection mode and selects
         * the pressed row; during selection mode it returns false.
         */
        private boolean onItemLongClick(int position, View v) {
            if (!selectionMode) {
                setSelectionMode(true);
                toggleSelection(position);
                return true;
            }
            return false;
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(String path);
    }
}
