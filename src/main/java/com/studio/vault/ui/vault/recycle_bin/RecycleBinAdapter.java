/*
 * Backs the recycle-bin list. It holds the displayed files, a separate list of selected files and
 * a selection-mode flag, and its row holder reads all three whenever a row is bound. Outside
 * selection mode, a tap on a row opens an info dialog. In selection mode, a tap toggles that row's
 * selection, and a long press outside it asks the listener to start selection and then selects the
 * row. Restore and delete come from each row's popup menu and go to the listener, which owns the
 * actual file work.
 */
package com.studio.vault.ui.vault.recycle_bin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.ItemRecycleBinBinding;
import app.mvp.BindingViewHolder;
import com.blankj.utilcode.util.FileUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.RecycleBinFile;
import app.util2.VaultAppUtils;
import common.CollectionUtils;
import utils.Logger;
import com.afollestad.materialdialogs.MaterialDialog;
import app.menu.PopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public final class RecycleBinAdapter extends RecyclerView.Adapter<BindingViewHolder<ItemRecycleBinBinding>> {
    private final Context context;

    /**
     * Backing list in display order; every adapter position indexes straight into it.
     */
    private final ArrayList<RecycleBinFile> files;
    /**
     * Selection in tap order, matched through contains and remove, so it relies on RecycleBinFile
     * equality rather than position.
     */
    private final ArrayList<RecycleBinFile> selectedFiles;
    private final RecycleBinListener listener;
    /**
     * Decides whether row taps toggle selection or open the info dialog, and whether rows show
     * check icons instead of the menu button.
     */
    private boolean selectionMode;
    /**
     * Kept so that a second tap while the dialog is still showing does nothing instead of stacking
     * another dialog.
     */
    private MaterialDialog infoDialog;
    private PopupMenu optionsMenu;

    /**
     * Both lists start empty, so the list shows no rows until setFiles is called.
     */
    public RecycleBinAdapter(Context context, RecycleBinListener listener) {
        this.context = context;
        this.listener = listener;
        files = new ArrayList<>();
        selectedFiles = new ArrayList<>();
    }

    /**
     * Redraws only this row, which is enough because only its check icon changes.
     */
    private void toggleSelection(int position, RecycleBinFile recycleBinFile) {
        if (selectedFiles.contains(recycleBinFile)) {
            selectedFiles.remove(recycleBinFile);
        } else {
            selectedFiles.add(recycleBinFile);
        }
        notifyItemChanged(position);
    }

    /**
     * Builds three "label: value" lines. The size comes from the file at the path, and the date
     * comes from that file's on-disk modification time rather than the model's getLastModified
     * used by the row.
     */
    private void showFileInfo(RecycleBinFile file) {
        if (infoDialog != null && infoDialog.isShowing()) {
            //Just let the dialog be there
            return;
        }

        final String fileSize = String.format("%s:", context.getString(R.string.lbl_file_size));
        final String lastModified = String.format("%s:", context.getString(R.string.lbl_date_deleted));
        final String originalFolder = String.format("%s:", context.getString(R.string.lbl_original_folder));
        final String content = fileSize + " " + FileUtils.getSize(file.getPath()) + "\n" +
                lastModified + " " + CollectionUtils.formatDate(new File(file.getPath()).lastModified(), "yyyy-MM-dd HH:mm")
                + "\n" + originalFolder + " " + file.getVaultFolderName();

        SpannableString spannable = new SpannableString(content);

        // The first label always starts at 0 and the others are located with indexOf. If one isn't
        // found, the -1 start makes setSpan throw, and the catch keeps the dialog with whatever
        // bold spans were already applied.
        try {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, fileSize.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), content.indexOf(lastModified), content.indexOf(lastModified) + lastModified.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), content.indexOf(originalFolder), content.indexOf(originalFolder) + originalFolder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Exception ignore) {
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title(file.getName()).content(spannable).positiveText(R.string.action_ok);
        // A failure in show is logged instead of escaping the tap handler, and infoDialog then
        // keeps its previous value.
        try {
            infoDialog = builder.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A fresh menu is built on each tap. Positions 0 and 1 in the switch follow the addItem order,
     * so reordering the items means reordering the cases.
     */
    private void showItemMenuFor(View view, @NonNull RecycleBinFile recycleBinFile) {
        Context context = view.getContext();
        optionsMenu = new PopupMenu();
        optionsMenu.addItem(context.getString(R.string.action_restore), R.drawable.ic_menu_restore);
        optionsMenu.addItem(context.getString(R.string.action_delete), R.drawable.ic_baseline_delete);
        optionsMenu.show(context, view, (parent, view1, position, id) -> {
            switch (position) {
                case 0: {
                    if (listener != null) {
                        listener.onRestore(recycleBinFile);
                    }
                    break;
                }
                case 1: {
                    if (listener != null) {
                        listener.onDelete(recycleBinFile);
                    }
                    break;
                }
                default: {
                }
            }
        });
    }

    /**
     * Returns the backing list itself, and changes made through it trigger no notify call.
     */
    public List<RecycleBinFile> getFiles() {
        return files;
    }

    public Context getContext() {
        return context;
    }

    public RecycleBinListener getListener() {
        return listener;
    }

    /**
     * A copy, so callers can iterate it while taps keep changing the selection.
     */
    public List<RecycleBinFile> getSelectedFiles() {
        return new ArrayList<>(selectedFiles);
    }

    /**
     * Compares counts only. With no files and nothing selected it returns true, so toggleSelectAll
     * just clears.
     */
    public boolean isAllSelected() {
        return selectedFiles.size() == files.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * All binding work is delegated to the holder's setPosition.
     */
    @Override
    public void onBindViewHolder(@NonNull BindingViewHolder<ItemRecycleBinBinding> holder, int position) {
        holder.setPosition(position);
    }

    @NonNull
    @Override
    public BindingViewHolder<ItemRecycleBinBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        ItemRecycleBinBinding binding = ItemRecycleBinBinding.inflate(LayoutInflater.from(context), parent, false);
        return new RecycleBinViewHolder(binding);
    }

    /**
     * With 3 files and 1 selected, the selection becomes all 3, and the next call empties it. A
     * full refresh is used because every row's check icon may change.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            selectedFiles.clear();
        } else {
            selectedFiles.clear();
            selectedFiles.addAll(files);
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the elements, so later edits to the caller's list don't reach the adapter. The
     * selection is not cleared here.
     */
    public void setFiles(List<RecycleBinFile> files) {
        this.files.clear();
        this.files.addAll(files);
        notifyDataSetChanged();
    }

    /**
     * Leaving selection mode drops the selection. Every row redraws to show or hide its check
     * icon.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedFiles.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public interface RecycleBinListener {
        void onRestore(RecycleBinFile file);

        void onDelete(RecycleBinFile file);

        void onSelectionStarted();
    }

    /**
     * Inner class, so binding reads the adapter's files, selection and mode directly.
     */
    public final class RecycleBinViewHolder extends BindingViewHolder<ItemRecycleBinBinding> {
        public RecycleBinViewHolder(ItemRecycleBinBinding binding) {
            super(binding);
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            RecycleBinFile file = files.get(position);
            ItemRecycleBinBinding b = binding;
            b.tvFileName.setText(file.getName());
            b.tvDateDeleted.setText(String.format("%s: %s", getContext().getString(R.string.lbl_deleted), CollectionUtils.formatDate(file.getLastModified(), "yyyy/MM/dd HH:mm")));
            VaultAppUtils.loadThumbnail(getContext(), file.getPath(), VaultAppUtils.getFileIconRes(file.getName()), b.ivFileIcon);

            // Defaults are reset on every bind because rows are recycled and could otherwise keep
            // another file's icons.
            b.ivMenuItem.setVisibility(View.VISIBLE);
            b.ivSelected.setVisibility(View.GONE);
            b.ivVideoPlayIcon.setVisibility(View.GONE);

            if (VaultAppUtils.hasExcludedSuffix(file.getName())) {
                b.ivVideoPlayIcon.setVisibility(View.VISIBLE);
            }

            if (selectionMode) {
                b.ivSelected.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the menu button's space, so the row layout doesn't shift when
                // selection mode toggles.
                b.ivMenuItem.setVisibility(View.INVISIBLE);
                if (selectedFiles.contains(file)) {
                    b.ivSelected.setImageResource(R.drawable.check_active);
                } else {
                    b.ivSelected.setImageResource(R.drawable.check_inactive);
                }
            }

            b.ivMenuItem.setOnClickListener(v -> {
                showItemMenuFor(v, file);
            });

            // The mode is read when the tap happens, not when the row was bound.
            itemView.setOnClickListener(v -> {
                if (selectionMode) {
                    toggleSelection(position, file);
                } else {
                    showFileInfo(file);
                }
            });

            // A long press outside selection mode starts it and selects this item
            itemView.setOnLongClickListener(v -> {
                if (selectionMode) {
                    toggleSelection(position, file);
                } else {
                    // onSelectionStarted runs before the toggle, so if the listener turns
                    // selection mode on, the redrawn row already shows its check.
                    if (getListener() != null) {
                        getListener().onSelectionStarted();
                        toggleSelection(position, file);
                    }
                }
                // Returning true consumes the long press, so the click listener doesn't fire as
                // well.
                return true;
            });
        }
    }
}
