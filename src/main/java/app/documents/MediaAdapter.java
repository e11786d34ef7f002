/*
 * Adapter for a list of documents that keeps two lists: the listed documents and the picked ones,
 * which are the same objects held a second time. Every membership test (contains, remove,
 * retainAll) uses MediaObj equality. Each row shows the file's icon, its name, its size read from
 * disk and its path, with a check box that reflects the selected list. A tap on a row toggles its
 * document. setItems, selectAll and clearSelection change the selection in bulk and redraw every
 * row.
 */
package app.documents;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.VaultAppUtils;

import com.storevn.applock.R;
import com.studio.vault.data.models.MediaObj;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Document rows of the picker. A tap toggles the document in the selection.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.DocumentViewHolder> {
    private final Context context;
    private final List<MediaObj> items = new ArrayList<>();
    /**
     * Kept in the order the rows were tapped. A tap on a document that is already selected removes
     * it, so taps never add the same document twice.
     */
    private final List<MediaObj> selectedItems = new ArrayList<>();

    public MediaAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows; a selected document that is no longer listed is dropped from the
     * selection.
     */
    public void setItems(List<MediaObj> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // The selection keeps its order. For example, if three documents are picked and the new
        // list still holds two of them, those two stay selected in the order they were picked.
        selectedItems.retainAll(items);
        notifyDataSetChanged();
    }

    /**
     * A copy, in the order the documents were picked.
     */
    public List<MediaObj> getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    /**
     * Selects every listed document, or clears the selection when all are already selected.
     */
    public void selectAll() {
        // Compares counts only. Taps and setItems keep the selection inside the listed documents,
        // so with 5 rows, 4 selected selects all five, and 5 selected clears the selection.
        if (selectedItems.size() < items.size()) {
            selectedItems.clear();
            selectedItems.addAll(items);
        } else {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chooser_file, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class DocumentViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView infoView;
        private final ImageView checkView;

        DocumentViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_chooser_icon);
            nameView = itemView.findViewById(R.id.tv_chooser_name);
            infoView = itemView.findViewById(R.id.tv_chooser_info);
            checkView = itemView.findViewById(R.id.iv_chooser_check);
        }

        void bind(MediaObj item) {
            iconView.setImageResource(VaultAppUtils.getFileIconRes(item.getPath()));
            nameView.setText(item.getName());
            infoView.setText(String.format("%s  %s",
                    Formatter.formatFileSize(context, new File(item.getPath()).length()), item.getPath()));
            checkView.setImageResource(selectedItems.contains(item)
                    ? R.drawable.ic_check_box_checked : R.drawable.ic_check_box_unchecked);
            itemView.setOnClickListener(view -> {
                // remove returns false when the document was not selected, so one call both tests
                // and deselects.
                if (!selectedItems.remove(item)) {
                    selectedItems.add(item);
                }
                // Redraws only the tapped row, so its check box changes without rebinding the rest
                // of the list.
                notifyItemChanged(getBindingAdapterPosition());
            });
        }
    }
}
