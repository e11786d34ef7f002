package ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.storevn.applock.R;
import com.studio.vault.data.models.MediaObj;

import app.binding.ItemVaultFileBinding;
import app.mvp.BindingViewHolder;
import app.util2.VaultAppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of the open gallery folder. Every tap toggles the item's pick; the picks are kept as
 * paths, so they survive the list being cleared and refilled in place.
 */
public class MediaAdapter extends RecyclerView.Adapter<BindingViewHolder<ItemVaultFileBinding>> {
    private final Context context;
    /** The fragment's own list instance, read live. */
    private final List<MediaObj> items;
    /** Audio items have no picture to show, so they get the audio cover. */
    private final boolean isAudio;
    private final Listener listener;
    private final List<String> selectedPaths = new ArrayList<>();

    public MediaAdapter(Context context, List<MediaObj> items, boolean isAudio, Listener listener) {
        this.context = context;
        this.items = items;
        this.isAudio = isAudio;
        this.listener = listener;
    }

    /**
     * A toggle: when every item is picked the picks are cleared, otherwise every item is picked.
     */
    public void selectAll() {
        if (!items.isEmpty() && getSelectedItems().size() == items.size()) {
            selectedPaths.clear();
        } else {
            selectedPaths.clear();
            for (MediaObj item : items) {
                selectedPaths.add(item.getPath());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The list was refilled: paths that no longer exist are dropped from the picks.
     */
    public void notifyDataChanged() {
        List<String> paths = new ArrayList<>();
        for (MediaObj item : items) {
            paths.add(item.getPath());
        }
        selectedPaths.retainAll(paths);
        notifyDataSetChanged();
    }

    /**
     * A new list in the current item order.
     */
    public List<MediaObj> getSelectedItems() {
        List<MediaObj> selected = new ArrayList<>();
        for (MediaObj item : items) {
            if (selectedPaths.contains(item.getPath())) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public BindingViewHolder<ItemVaultFileBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemVaultFileBinding binding = ItemVaultFileBinding.inflate(LayoutInflater.from(context), parent, false);
        return new MediaViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<ItemVaultFileBinding> holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void toggleSelection(int position) {
        String path = items.get(position).getPath();
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }
        notifyItemChanged(position);
    }

    /**
     * Implemented by the gallery screen, which reads the picks when Done is tapped.
     */
    public interface Listener {
    }

    public class MediaViewHolder extends BindingViewHolder<ItemVaultFileBinding> {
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
            binding.ivPlay.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
            if (isAudio) {
                binding.ivMedia.setImageResource(R.drawable.cover_folder_audio);
            } else {
                VaultAppUtils.loadThumbnail(context, item.getPath(), R.drawable.thumb_default, binding.ivMedia);
            }
            binding.ivSelect.setVisibility(View.VISIBLE);
            binding.ivSelect.setImageResource(selectedPaths.contains(item.getPath())
                    ? R.drawable.iv_circle_checked : R.drawable.iv_circle_white);
            binding.getRoot().setOnClickListener(v -> toggleSelection(position));
        }
    }
}
