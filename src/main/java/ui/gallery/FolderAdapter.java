/*
 * Shows each gallery folder with its name, item count and a cover taken from its first item, and
 * runs a select mode on top of the path-based selection from SelectionAdapter. A long press enters
 * select mode and picks the pressed folder; while the mode lasts a tap toggles a folder, otherwise
 * the tap goes to Listener.onFolderClick. Every toggle ends in Listener.updateToolbar so the
 * screen can show the new selection.
 */
package ui.gallery;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.storevn.applock.R;
import com.studio.vault.data.models.MediaFolder;
import com.studio.vault.data.models.MediaObj;

import app.binding.ItemMediaFolderBinding;
import app.mvp.BindingViewHolder;
import app.util2.VaultAppUtils;

import java.util.List;

/**
 * Gallery folders to pick from. Taps open a folder, or toggle it in select mode.
 */
public class FolderAdapter extends SelectionAdapter<MediaFolder, ItemMediaFolderBinding> {
    private final Context context;
    /** Audio folders have no picture to show, so they get the audio cover. */
    private final boolean isAudio;
    private final Listener listener;
    /**
     * While false the selection circles are hidden and a long press starts selecting.
     */
    private boolean selectMode;

    public FolderAdapter(Context context, List<MediaFolder> folders, boolean isAudio, Listener listener) {
        super(folders);
        this.context = context;
        this.isAudio = isAudio;
        this.listener = listener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Leaving select mode drops the selection.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selectedPaths.clear();
        }
        // Rebinds every row so all circles appear or disappear together.
        notifyDataSetChanged();
    }

    /**
     * Enters select mode, then toggles as the base does.
     */
    @Override
    public void selectAll() {
        // Set before the base call so its full rebind already shows the circles.
        selectMode = true;
        super.selectAll();
    }

    public List<MediaFolder> getSelectedFolders() {
        return getSelected();
    }

    @Override
    protected String pathOf(MediaFolder folder) {
        return folder.getPath();
    }

    @Override
    public BindingViewHolder<ItemMediaFolderBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemMediaFolderBinding binding = ItemMediaFolderBinding.inflate(LayoutInflater.from(context), parent, false);
        return new FolderViewHolder(binding);
    }

    @Override
    protected void toggleSelection(int position) {
        // The listener runs after the base has changed the selection, so it sees the new state.
        super.toggleSelection(position);
        if (listener != null) {
            listener.updateToolbar();
        }
    }

    public interface Listener {
        void onFolderClick(MediaFolder folder);

        /** The selection or select mode changed. */
        void updateToolbar();
    }

    public class FolderViewHolder extends BindingViewHolder<ItemMediaFolderBinding> {
        /**
         * Recorded by setPosition before handing on to the base holder, and read by onBind.
         */
        private int boundPosition;

        public FolderViewHolder(ItemMediaFolderBinding binding) {
            super(binding);
        }

        @Override
        public void setPosition(int position) {
            boundPosition = position;
            super.setPosition(position);
        }

        @Override
        protected void onBind() {
            int position = boundPosition;
            MediaFolder folder = items.get(position);
            // From here items means this folder's media, hiding the adapter's folder list used
            // just above.
            List<MediaObj> items = folder.getMediaObjList();
            binding.tvFolderName.setText(folder.getName());
            binding.tvImageCount.setText(String.valueOf(items.size()));

            // The first item decides both the play badge and the cover; an empty folder shows
            // count 0 and the default thumbnail.
            MediaObj first = items.isEmpty() ? null : items.get(0);
            binding.ivPlay.setVisibility(first != null && first.isVideo() ? View.VISIBLE : View.GONE);
            if (isAudio || first == null) {
                binding.ivAvatar.setImageResource(isAudio ? R.drawable.cover_folder_audio : R.drawable.thumb_default);
            } else {
                VaultAppUtils.loadThumbnail(context, first.getPath(), R.drawable.thumb_default, binding.ivAvatar);
            }

            if (selectMode) {
                binding.ivSelect.setVisibility(View.VISIBLE);
                // The check is by path, so it holds across a refilled list.
                binding.ivSelect.setImageResource(selectedPaths.contains(folder.getPath())
                        ? R.drawable.iv_circle_checked : R.drawable.iv_circle_white);
            } else {
                binding.ivSelect.setVisibility(View.GONE);
            }

            // Both listeners capture the position of this bind; a later bind replaces them.
            binding.getRoot().setOnClickListener(v -> onItemClick(position, folder));
            binding.getRoot().setOnLongClickListener(v -> onItemLongClick(position));
        }

        private void onItemClick(int position, MediaFolder folder) {
            if (selectMode) {
                toggleSelection(position);
            } else if (listener != null) {
                listener.onFolderClick(folder);
            }
        }

        private boolean onItemLongClick(int position) {
            if (selectMode) {
                // Returning false leaves the long press unconsumed while already selecting.
                return false;
            }
            // Entering the mode does not clear anything, and the toggle then selects the pressed
            // folder.
            setSelectMode(true);
            toggleSelection(position);
            return true;
        }
    }
}
