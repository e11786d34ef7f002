/*
 * Shows vault albums in a RecyclerView grid and tracks which of them the user has picked for bulk
 * actions. Selection is kept as a list of album paths, not positions, and getSelectedAlbums maps
 * those paths back to AlbumVault objects from the shared albums list. A long press on a cover
 * turns selection mode on and marks that album. While the mode is on, taps toggle albums;
 * otherwise a tap reports the album through AlbumSelectionListener.onAlbumOpened. Each toggle
 * calls back onSelectionChanged so the host can refresh its toolbar.
 */
package com.studio.vault.ui.vault.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.storevn.applock.R;
import com.studio.vault.data.models.AlbumVault;
import com.studio.vault.data.models.MediaVault;

import app.binding.ItemMediaFolderBinding;

import common.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import app.mvp.BindingViewHolder;

import app.util2.VaultAppUtils;

public class AlbumAdapter extends RecyclerView.Adapter<BindingViewHolder<ItemMediaFolderBinding>> {
    /**
     * Held by reference: the owning screen clears and refills this same list, so the item count
     * and each bind read its current contents.
     */
    private List<AlbumVault> albums;
    private Context context;
    private AlbumSelectionListener listener;
    /**
     * Paths of the selected albums, matched by path, so a selection still resolves after the list
     * is refilled as long as the paths are unchanged.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * When true, every cover with media shows a selection marker and a tap toggles selection
     * instead of opening the album.
     */
    private boolean selectionMode;

    public AlbumAdapter(Context context, List<AlbumVault> albums, AlbumSelectionListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    /**
     * Walks the stored paths in selection order and scans the whole album list for each one, so
     * the result follows the order in which albums were picked. A path with no matching album adds
     * nothing, and every album sharing a path is added. Returns a new empty list when nothing is
     * selected.
     */
    public List<AlbumVault> getSelectedAlbums() {
        if (!CollectionUtils.isEmpty(selectedPaths)) {
            List<AlbumVault> selected = new ArrayList<>();
            for (String itemPath : selectedPaths) {
                for (AlbumVault folder : albums) {
                    if (TextUtils.equals(folder.getPath(), itemPath)) {
                        selected.add(folder);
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
    public void onBindViewHolder(BindingViewHolder<ItemMediaFolderBinding> holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public BindingViewHolder<ItemMediaFolderBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemMediaFolderBinding binding = ItemMediaFolderBinding.inflate(LayoutInflater.from(context), parent, false);
        return new AlbumViewHolder(binding);
    }

    /**
     * Works as a toggle. If the number of selected paths already equals the album count, it clears
     * them; otherwise it replaces the selection with every album's path. With 3 albums and 1
     * selected, all 3 become selected, and a second press clears all 3. Selection mode is forced
     * on either way, and the listener is not called here.
     */
    public void selectAll() {
        selectionMode = true;
        if (selectedPaths.size() == albums.size()) {
            selectedPaths.clear();
        } else {
            selectedPaths.clear();
            for (int i = 0; i < albums.size(); i++) {
                selectedPaths.add(albums.get(i).getPath());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Turning the mode off drops every selected path, so turning it on again starts with nothing
     * selected. Every row is redrawn to show or hide its marker.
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
        return albums.size();
    }

    /**
     * Removes the album's path if it is present and adds it if it is absent. Then it redraws only
     * that row and tells the listener, so counts shown elsewhere can update.
     */
    private void toggleSelection(int position) {
        AlbumVault folder = albums.get(position);
        if (selectedPaths.contains(folder.getPath())) {
            selectedPaths.remove(folder.getPath());
        } else {
            selectedPaths.add(folder.getPath());
        }
        notifyItemChanged(position);

        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Implemented by the host screen to open an album and to react when the selection changes.
     */
    public interface AlbumSelectionListener {
        void onAlbumOpened(AlbumVault album);

        void onSelectionChanged();
    }

    /**
     * Binds one album cell: name, item count, a cover taken from the album's first media item, the
     * selection marker and play badge, and the tap handlers.
     */
    public class AlbumViewHolder extends BindingViewHolder<ItemMediaFolderBinding> {
        public AlbumViewHolder(ItemMediaFolderBinding binding) {
            super(binding);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            AlbumVault folder = albums.get(position);
            // Stays null for an album whose media list is empty, which skips the cover block
            // below.
            MediaVault firstFile = null;
            if (!CollectionUtils.isEmpty(folder.getMediaVaultList())) {
                firstFile = folder.getMediaVaultList().get(0);
            }
            binding.tvFolderName.setText(folder.getName());
            // The count is printed in parentheses; an album of 12 items shows "(12)".
            binding.tvImageCount.setText(String.format("(%d)", folder.getMediaVaultList().size()));

            // The marker, play badge and thumbnail are set only when the album has at least one
            // item.
            if (firstFile != null) {
                if (selectionMode) {
                    binding.ivSelect.setVisibility(View.VISIBLE);
                    if (selectedPaths.contains(folder.getPath())) {
                        // A selected album gets this image in place of the white circle used for
                        // unselected ones.
                        binding.ivSelect.setImageResource(2131230960);
                    } else {
                        binding.ivSelect.setImageResource(R.drawable.iv_circle_white);
                    }
                } else {
                    binding.ivSelect.setVisibility(View.GONE);
                }

                // The play badge depends only on whether the cover item is a video.
                if (firstFile.isVideo()) {
                    binding.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    binding.ivPlay.setVisibility(View.GONE);
                }

                VaultAppUtils.loadThumbnail(context, firstFile.getPath(), 0, binding.ivAvatar);
            }

            // Handlers are set again on every bind because they capture this bind's position and
            // album.
            binding.ivAvatar.setOnLongClickListener(v -> onItemLongClick(position, v));
            binding.ivAvatar.setOnClickListener(v -> onItemClick(position, folder, v));
        }

        /**
         * Acts only outside selection mode: it turns the mode on, selects the pressed album and
         * returns true to consume the event. Inside selection mode it returns false.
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
         * In selection mode a tap toggles the album; otherwise the listener is asked to open it.
         */
        private void onItemClick(int position, AlbumVault folder, View v) {
            if (selectionMode) {
                toggleSelection(position);
            } else {
                if (listener != null) {
                    listener.onAlbumOpened(folder);
                }
            }
        }
    }
}
