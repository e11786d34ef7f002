/*
 * Copies the volume list once at construction; there is no setter, so the rows never change
 * afterwards. Each volume is bound to the same row layout as the file list, with the checkbox
 * hidden and the same storage icon on every row. A tap passes the row's volume to the listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.storevn.applock.R;

import java.util.ArrayList;
import java.util.List;

import model.VolumeItem;

/**
 * The storage volumes shown at the chooser's top level; a tap opens the volume.
 */
public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.VolumeViewHolder> {

    public interface StorageAdapterListener {
        void onVolumeSelected(VolumeItem volume);
    }

    private final Context context;
    /**
     * A private copy; a null list gives no rows.
     */
    private final List<VolumeItem> volumes = new ArrayList<>();
    private final StorageAdapterListener listener;

    public StorageAdapter(Context context, List<VolumeItem> volumes, StorageAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        if (volumes != null) {
            this.volumes.addAll(volumes);
        }
    }

    @NonNull
    @Override
    public VolumeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chooser_file, parent, false);
        return new VolumeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VolumeViewHolder holder, int position) {
        holder.bind(volumes.get(position));
    }

    @Override
    public int getItemCount() {
        return volumes.size();
    }

    class VolumeViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView infoView;

        VolumeViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_chooser_icon);
            nameView = itemView.findViewById(R.id.tv_chooser_name);
            infoView = itemView.findViewById(R.id.tv_chooser_info);
            // Volumes are never picked, so the checkbox is hidden once per holder, and bind never
            // shows it again.
            itemView.findViewById(R.id.iv_chooser_check).setVisibility(View.GONE);
        }

        void bind(VolumeItem volume) {
            iconView.setImageResource(R.drawable.ic_action_internal_storage);
            // The name line shows the volume's path, and the info line shows totalSize as given.
            nameView.setText(volume.path);
            infoView.setText(volume.totalSize);
            // The listener is set again on each bind so a recycled row reports its current volume,
            // and with no listener a tap does nothing.
            itemView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onVolumeSelected(volume);
                }
            });
        }
    }
}
