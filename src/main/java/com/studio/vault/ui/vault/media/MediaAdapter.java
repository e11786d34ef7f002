/*
 * Shows the files of one vault album in a RecyclerView grid and tracks which of them are selected
 * for bulk actions. Selection is stored as file paths, and getSelectedMedia turns them back into
 * MediaVault objects from the shared media list. A long press starts selection mode with the
 * pressed file marked. After that, taps toggle files, and outside the mode a tap hands the file to
 * MediaSelectionListener.onMediaOpened. The host owns the list and refills it in place, then calls
 * a notify method.
 */
package com.studio.vault.ui.vault.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.storevn.applock.R;
import com.studio.vault.data.models.MediaVault;

import app.binding.ItemVaultFileBinding;

import common.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import app.mvp.BindingViewHolder;

import app.util2.VaultAppUtils;

public class MediaAdapter extends RecyclerView.Adapter<BindingViewHolder<ItemVaultFileBinding>> {
    /**
     * Same list object the host clears and refills; the adapter never copies it.
     */
    private List<MediaVault> mediaList;
    private Context context;
    private MediaSelectionListener listener;
    /**
     * Selected file paths. Paths, not positions, identify a selection, so it stays valid when rows
     * are rebound.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private boolean selectionMode;

    public MediaAdapter(Context context, List<MediaVault> mediaList, MediaSelectionListener listener) {
        this.context = context;
        this.mediaList = mediaList;
        this.listener = listener;
    }

    /**
     * For each stored path, in the order the files were picked, scans every file and adds each one
     * whose path matches. A path with no match contributes nothing. Returns a fresh empty list
     * when no path is stored.
     */
    public List<MediaVault> getSelectedMedia() {
        if (!CollectionUtils.isEmpty(selectedPaths)) {
            List<MediaVault> selected = new ArrayList<>();
            for (String itemPath : selectedPaths) {
                for (MediaVault file : mediaList) {
                    if (TextUtils.equals(file.getPath(), itemPath)) {
                        selected.add(file);
                    }
                }
            }
            return selected;
        }
        return new ArrayList<>();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<ItemVaultFileBinding> holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public BindingViewHolder<ItemVaultFileBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemVaultFileBinding binding = ItemVaultFileBinding.inflate(LayoutInflater.from(context), parent, false);
        return new MediaViewHolder(binding);
    }

    /**
     * Toggle behaviour: when every file is already selected (the counts are equal) the selection
     * is cleared; otherwise it becomes all file paths. With 5 files and 2 selected, all 5 are
     * selected; pressing again clears them. Selection mode is switched on in both cases.
     */
    public void selectAll() {
        selectionMode = true;
        if (selectedPaths.size() == mediaList.size()) {
            selectedPaths.clear();
        } else {
            selectedPaths.clear();
            for (int i = 0; i < mediaList.size(); i++) {
                selectedPaths.add(mediaList.get(i).getPath());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Switching the mode off also forgets the selection. The full redraw shows or hides every
     * marker.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedPaths.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Flips this file's membership in the selection, redraws its row, then lets the listener
     * update counts and the toolbar.
     */
    private void toggleSelection(int position) {
        MediaVault file = mediaList.get(position);
        if (selectedPaths.contains(file.getPath())) {
            selectedPaths.remove(file.getPath());
        } else {
            selectedPaths.add(file.getPath());
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    public interface MediaSelectionListener {
        void onSelectionChanged();

        void onMediaOpened(MediaVault media);
    }

    /**
     * Binds a file cell: name, thumbnail, selection marker and video badge, then the tap handlers
     * for this position.
     */
    public class MediaViewHolder extends BindingViewHolder<ItemVaultFileBinding> {
        public MediaViewHolder(ItemVaultFileBinding binding) {
            super(binding);
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            MediaVault file = mediaList.get(position);
            binding.tvFileName.setText(file.getName());

            // The thumbnail is loaded for every file, unlike the album grid, which only loads a
            // cover when one exists.
            VaultAppUtils.loadThumbnail(context, file.getPath(), 0, binding.ivMedia);

            if (selectionMode) {
                binding.ivSelect.setVisibility(View.VISIBLE);
                if (selectedPaths.contains(file.getPath())) {
                    // Selected files get this image; unselected ones get the white circle below.
                    binding.ivSelect.setImageResource(2131230960);
                } else {
                    binding.ivSelect.setImageResource(R.drawable.iv_circle_white);
                }
            } else {
                binding.ivSelect.setVisibility(View.GONE);
            }

            if (file.isVideo()) {
                binding.ivPlay.setVisibility(View.VISIBLE);
            } else {
                binding.ivPlay.setVisibility(View.GONE);
            }

            // Handlers are replaced on each bind so they refer to the file now bound at this
            // position.
            binding.ivMedia.setOnLongClickListener(v -> onItemLongClick(position, v));
            binding.ivMedia.setOnClickListener(v -> onItemClick(position, file, v));
        }

        /**
         * Starts selection mode with the pressed file selected and consumes the event. When the
         * mode is already on, it returns false and does nothing.
         */
        private boolean onItemLongClick(int position, View v) {
            if (!selectionMode) {
                setSelectionMode(true);
                toggleSelection(position);
                return true;
            }
            return false;
        }

        /**
         * Toggles the file during selection; otherwise reports it to be opened.
         */
        private void onItemClick(int position, MediaVault file, View v) {
            if (selectionMode) {
                toggleSelection(position);
            } else {
                if (listener != null) {
                    listener.onMediaOpened(file);
                }
            }
        }
    }
}
