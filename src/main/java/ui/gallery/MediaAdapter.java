/*
 * Shows the items of one gallery folder with their name, a play badge for videos and a thumbnail,
 * and lets the user pick them through the path-based selection of SelectionAdapter. There is no
 * select mode: the selection circle is always shown and a tap toggles the item. getSelectedItems
 * returns the picks in list order.
 */
package ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.storevn.applock.R;
import com.studio.vault.data.models.MediaObj;

import app.binding.ItemVaultFileBinding;
import app.mvp.BindingViewHolder;
import app.util2.VaultAppUtils;

import java.util.List;

/**
 * Items of the open gallery folder. Every tap toggles the item's pick.
 */
public class MediaAdapter extends SelectionAdapter<MediaObj, ItemVaultFileBinding> {
    private final Context context;
    /** Audio items have no picture to show, so they get the audio cover. */
    private final boolean isAudio;
    private final Listener listener;

    public MediaAdapter(Context context, List<MediaObj> items, boolean isAudio, Listener listener) {
        super(items);
        this.context = context;
        this.isAudio = isAudio;
        this.listener = listener;
    }

    public List<MediaObj> getSelectedItems() {
        return getSelected();
    }

    @Override
    protected String pathOf(MediaObj item) {
        return item.getPath();
    }

    @Override
    public BindingViewHolder<ItemVaultFileBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemVaultFileBinding binding = ItemVaultFileBinding.inflate(LayoutInflater.from(context), parent, false);
        return new MediaViewHolder(binding);
    }

    /**
     * Implemented by the gallery screen, which reads the picks when Done is tapped.
     */
    public interface Listener {
    }

    public class MediaViewHolder extends BindingViewHolder<ItemVaultFileBinding> {
        /**
         * Recorded by setPosition before handing on to the base holder, and read by onBind.
         */
        private int boundPosition;

        public MediaViewHolder(ItemVaultFileBinding binding) {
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
            MediaObj item = items.get(position);
            binding.tvFileName.setText(item.getName());
            // The badge marks videos even when the audio cover is shown.
            binding.ivPlay.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
            if (isAudio) {
                binding.ivMedia.setImageResource(R.drawable.cover_folder_audio);
            } else {
                VaultAppUtils.loadThumbnail(context, item.getPath(), R.drawable.thumb_default, binding.ivMedia);
            }
            // Always visible, unlike the folder list, which hides circles outside select mode.
            binding.ivSelect.setVisibility(View.VISIBLE);
            binding.ivSelect.setImageResource(selectedPaths.contains(item.getPath())
                    ? R.drawable.iv_circle_checked : R.drawable.iv_circle_white);
            // The lambda captures the position of this bind, and the toggle tells no listener.
            binding.getRoot().setOnClickListener(v -> toggleSelection(position));
        }
    }
}
