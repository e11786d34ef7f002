/*
 * Holds a private copy of one listing's entries and a set of picked file paths that setItems
 * leaves untouched. Each row's click goes through onEntryClick. A folder click is passed to the
 * listener. A file click changes the set according to the mode, then redraws every row and reports
 * the new count. selectAll and deselectAll touch only the files of the current listing, while
 * clearSelection drops picks from every folder.
 */
package adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.storevn.applock.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import model.FileEntry;

/**
 * Rows of one folder listing. A folder row opens the folder; a file row is picked. Mode 0 keeps at
 * most one picked file, mode 1 toggles any number, mode 2 (folders only) picks nothing. Picked paths
 * are kept across folders, so a selection can span several folders until it is cleared.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    /**
     * onSelectionChanged receives the size of the whole selection, including paths picked in other
     * folders.
     */
    public interface FileAdapterListener {
        void onFolderSelected(FileEntry item);

        void onSelectionChanged(int count);
    }

    private final Context context;
    private final List<FileEntry> items = new ArrayList<>();
    /**
     * A LinkedHashSet keeps the pick order for getSelectedPaths and counts a path picked twice
     * only once.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    /**
     * onEntryClick reads this to decide how a file click changes the selection, and bind reads it
     * to show or hide the checkbox.
     */
    private final int mode;
    private final FileAdapterListener listener;

    public FileAdapter(Context context, List<FileEntry> items, int mode, FileAdapterListener listener) {
        this.context = context;
        this.mode = mode;
        this.listener = listener;
        // A null list gives an empty listing.
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Copies the entries, so the caller may reuse its list. The selection is kept.
     */
    public void setItems(List<FileEntry> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // The whole listing may differ, so every row is rebound.
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * True when the listing has at least one file and every file in it is picked.
     */
    public boolean isAllSelected() {
        // This stays false for a listing of only folders, so a folder with no files never reads as
        // all selected.
        boolean hasFile = false;
        for (FileEntry entry : items) {
            if (isFile(entry)) {
                hasFile = true;
                // Only this listing's files are checked. Extra picks from other folders do not
                // change the answer.
                if (!selectedPaths.contains(entry.file.getPath())) {
                    return false;
                }
            }
        }
        return hasFile;
    }

    public void selectAll() {
        for (FileEntry entry : items) {
            if (isFile(entry)) {
                // Paths already picked elsewhere stay, and the set ignores a path that is already
                // in it.
                selectedPaths.add(entry.file.getPath());
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void deselectAll() {
        for (FileEntry entry : items) {
            if (isFile(entry)) {
                // Only this listing's paths are removed. With 2 files picked here and 3 in another
                // folder, the listener is told 3.
                selectedPaths.remove(entry.file.getPath());
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void clearSelection() {
        selectedPaths.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Picked paths in the order they were picked.
     */
    public List<String> getSelectedPaths() {
        // The caller gets a copy, so changing the returned list leaves the selection as it is.
        return new ArrayList<>(selectedPaths);
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chooser_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private boolean isFile(FileEntry entry) {
        // An entry without a file counts as neither a file nor a folder.
        return entry.file != null && !entry.file.isDirectory();
    }

    private void onEntryClick(FileEntry entry) {
        if (entry.file == null) {
            return;
        }
        if (entry.file.isDirectory()) {
            if (listener != null) {
                listener.onFolderSelected(entry);
            }
            return;
        }
        String path = entry.file.getPath();
        if (mode == 0) {
            // Mode 0 replaces the set. Picking a and then b leaves only b, and picking a again
            // leaves only a, so the count stays 1.
            selectedPaths.clear();
            selectedPaths.add(path);
        } else if (mode == 1) {
            // remove returns false when the path was absent, so a single branch toggles it: the
            // first click adds the path and the second removes it.
            if (!selectedPaths.remove(path)) {
                selectedPaths.add(path);
            }
        } else {
            // Any mode other than 0 or 1 ignores file clicks and sends no notification.
            return;
        }
        // Every row is rebound because mode 0 may have cleared a check on some other row.
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionChanged(selectedPaths.size());
        }
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView infoView;
        private final ImageView checkView;

        FileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_chooser_icon);
            nameView = itemView.findViewById(R.id.tv_chooser_name);
            infoView = itemView.findViewById(R.id.tv_chooser_info);
            checkView = itemView.findViewById(R.id.iv_chooser_check);
        }

        void bind(FileEntry entry) {
            nameView.setText(entry.file.getName());
            if (entry.file.isDirectory()) {
                iconView.setImageResource(R.drawable.img_cover_private_folder);
                // A folder row shows the entry's childCount through the items-count string.
                infoView.setText(context.getString(R.string.text_chooser_items_count, entry.childCount));
                checkView.setVisibility(View.GONE);
            } else {
                iconView.setImageResource(R.drawable.img_cover_private_file);
                infoView.setText(context.getString(R.string.text_chooser_file_info,
                        Formatter.formatFileSize(context, entry.file.length()),
                        DateFormat.getDateFormat(context).format(entry.file.lastModified())));
                // In mode 2 no file can be picked, so its checkbox is not shown.
                checkView.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
                checkView.setImageResource(selectedPaths.contains(entry.file.getPath())
                        ? R.drawable.ic_check_box_checked : R.drawable.ic_check_box_unchecked);
            }
            // The click listener is set again on each bind, so a recycled row acts on the entry it
            // now shows.
            itemView.setOnClickListener(view -> onEntryClick(entry));
        }
    }
}
