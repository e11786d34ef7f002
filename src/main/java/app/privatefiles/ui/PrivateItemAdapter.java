/*
 * Feeds a RecyclerView that mixes folder and file entries, in list or grid layout. items holds the
 * shown entries and selectedItems the entries picked in selection mode. setData, setGridMode,
 * setSelectionMode and selectAll change this state and then redraw every row. getItemViewType
 * marks folders as type 1 and all else as 0. onCreateViewHolder combines that type with the grid
 * flag to choose one of four layouts and a folder or file holder. Holders call back into
 * onItemClick, showFileMenu and showFolderMenu, which forward user choices to the optional
 * listener or open a file info dialog.
 */
package app.privatefiles.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.files.FileItem;
import app.files.FileSystemItem;
import app.files.FolderItem;
import app.mvp.BaseViewHolder;
import app.menu.PopupMenu;
import app.util2.VaultAppUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.applock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

/**
 * Every bulk change below redraws all rows with notifyDataSetChanged; the annotation silences the
 * lint check for that call.
 */
@SuppressLint("NotifyDataSetChanged")
public final class PrivateItemAdapter extends RecyclerView.Adapter<BaseViewHolder<FileSystemItem>> {
   private final Context context;
   /**
    * May be null. Every callback site checks it, so without a listener, clicks outside selection
    * mode and all menu picks, including Info, do nothing.
    */
   private final PrivateItemActionListener listener;
   /**
    * Read by holders at bind time and by onCreateViewHolder when choosing a layout.
    */
   private boolean gridMode;
   private boolean selectionMode;

   /**
    * items defines adapter positions. setData does not clear selectedItems, so the selection can
    * hold entries that are no longer shown.
    */
   private final List<FileSystemItem> items = new ArrayList<>();
   private final List<FileSystemItem> selectedItems = new ArrayList<>();

   /**
    * The last popup shown, kept so that a plain row click can dismiss it. Each show*Menu call
    * replaces it with a new instance.
    */
   private PopupMenu actionMenu;
   /**
    * Kept so that a second Info request is ignored while the first dialog is still showing.
    */
   private MaterialDialog infoDialog;

   public PrivateItemAdapter(Context mContext, PrivateItemActionListener listener) {
      Intrinsics.checkNotNullParameter(mContext, "mContext");
      this.context = mContext;
      this.listener = listener;
   }

   /**
    * Builds three label-value lines (name, original path, last modified) and styles each label by
    * finding its position in the combined text.
    */
   private void showFileInfo(FileItem privateFile) {
      if (this.infoDialog != null) {
         Intrinsics.checkNotNull(this.infoDialog);
         if (this.infoDialog.isShowing()) {
            return;
         }
      }
      String string = context.getString(R.string.lbl_file_name);
      Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
      String originalPathLabel = this.context.getString(R.string.lbl_original_path);
      Intrinsics.checkNotNullExpressionValue(originalPathLabel, "getString(...)");
      StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
      String lastModifiedLabel = String.format("%s:", Arrays.copyOf(new Object[]{
            this.context.getString(R.string.action_last_modify)
      }, 1));
      Intrinsics.checkNotNullExpressionValue(lastModifiedLabel, "format(...)");

      String text = string + " " + privateFile.getOriginalName() + "\n"
            + originalPathLabel + " " + privateFile.getOriginalPath() + "\n"
            + lastModifiedLabel + " " + VaultAppUtils.formatDateTime(privateFile.getLastModified());

      Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
      SpannableString spannableString = new SpannableString(text);
      try {
         // Bold the three labels
         spannableString.setSpan(new StyleSpan(1), 0, string.length(), 18);
         // indexOf returns the first match or -1. A -1 start makes setSpan throw, and the empty
         // catch then leaves this label and any later label unstyled.
         spannableString.setSpan(new StyleSpan(1),
               StringsKt.indexOf(text, originalPathLabel, 0, false),
               StringsKt.indexOf(text, originalPathLabel, 0, false) + originalPathLabel.length(),
               18);
         spannableString.setSpan(new StyleSpan(1),
               StringsKt.indexOf(text, lastModifiedLabel, 0, false),
               StringsKt.indexOf(text, lastModifiedLabel, 0, false) + lastModifiedLabel.length(),
               18);
      } catch (Exception e) {
      }
      // A new dialog is built on every call; the old reference is replaced because it is no longer
      // showing.
      this.infoDialog = new MaterialDialog.Builder(this.context).title(R.string.action_info).content(spannableString).positiveText(R.string.action_ok).build();
      // Any exception from show() is swallowed, so the Info action then shows nothing.
      try {
         Intrinsics.checkNotNull(this.infoDialog);
         this.infoDialog.show();
      } catch (Exception e2) {
      }
   }

   /**
    * Returns a copy, so callers can read or change it without touching the selection. The
    * selection changes only through onItemClick, selectAll and setSelectionMode.
    */
   public final List<FileSystemItem> getSelectedItems() {
      return new ArrayList<>(this.selectedItems);
   }

   public boolean isGridMode() {
      return this.gridMode;
   }

   public boolean isSelectionMode() {
      return this.selectionMode;
   }

   @Override
   public void onBindViewHolder(BaseViewHolder<FileSystemItem> holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      holder.bind(position, this.items.get(position));
   }

   @Override
   public BaseViewHolder<FileSystemItem> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View inflate;
      Intrinsics.checkNotNullParameter(viewGroup, "parent");
      // Type 1 comes from getItemViewType for FolderItem entries. Each layout is inflated with
      // attachToRoot false, as RecyclerView attaches holder views itself.
      if (viewType == 1) {
         if (this.gridMode) {
            inflate = LayoutInflater.from(context).inflate(R.layout.item_private_folder_grid, viewGroup, false);
            Intrinsics.checkNotNull(inflate);
         } else {
            inflate = LayoutInflater.from(context).inflate(R.layout.item_private_folder_list, viewGroup, false);
            Intrinsics.checkNotNull(inflate);
         }
         return new PrivateFolderViewHolder(inflate, this);
      }
      if (this.gridMode) {
         inflate = LayoutInflater.from(context).inflate(R.layout.item_private_file_grid, viewGroup, false);
         Intrinsics.checkNotNull(inflate);
      } else {
         inflate = LayoutInflater.from(context).inflate(R.layout.item_private_file_list, viewGroup, false);
         Intrinsics.checkNotNull(inflate);
      }
      return new PrivateFileViewHolder(inflate, this);
   }

   /**
    * In selection mode a click toggles membership, and only that row is redrawn; clicking the same
    * item twice adds it, then removes it. Otherwise any open popup is dismissed and the click is
    * forwarded with its position.
    */
   public void onItemClick(FileSystemItem privateFile, int position) {
      Intrinsics.checkNotNullParameter(privateFile, "privateFile");
      if (this.selectionMode) {
         if (this.selectedItems.contains(privateFile)) {
            selectedItems.remove(privateFile);
         } else {
            selectedItems.add(privateFile);
         }
         notifyItemChanged(position);
      } else {
         PopupMenu menu = this.actionMenu;
         if (menu != null) {
            Intrinsics.checkNotNull(menu);
            menu.dismiss();
         }
         PrivateItemActionListener actionListener = this.listener;
         if (actionListener != null) {
            actionListener.onFileClick(position, privateFile);
         }
      }
   }

   /**
    * Acts as a toggle based on counts only. With 5 items and 2 selected, it selects all 5; calling
    * it again with 5 selected clears the selection.
    */
   public void selectAll() {
      if (this.selectedItems.size() < this.items.size()) {
         this.selectedItems.clear();
         this.selectedItems.addAll(this.items);
      } else {
         this.selectedItems.clear();
      }
      notifyDataSetChanged();
   }

   /**
    * Replaces the shown entries with the given ones and redraws; the selection is left as is.
    */
   public void setData(List<? extends FileSystemItem> list) {
      Intrinsics.checkNotNullParameter(list, "data");
      this.items.clear();
      this.items.addAll(list);
      notifyDataSetChanged();
   }

   /**
    * Returns early when the mode is unchanged, avoiding a needless full redraw.
    */
   public void setGridMode(boolean gridMode) {
      if (this.gridMode == gridMode) {
         return;
      }
      this.gridMode = gridMode;
      notifyDataSetChanged();
   }

   /**
    * Leaving selection mode clears the selection, while entering it keeps any earlier picks. Both
    * cases redraw, so holders switch between the check icon and the menu icon.
    */
   public void setSelectionMode(boolean selectionMode) {
      this.selectionMode = selectionMode;
      if (!selectionMode) {
         this.selectedItems.clear();
      }
      notifyDataSetChanged();
   }

   /**
    * Menu indexes map to actions: 0 rename, 1 delete, 2 set cover. The order of the addItem calls
    * must match these indexes.
    */
   public void showFolderMenu(View view, FolderItem privateFolder) {
      Intrinsics.checkNotNullParameter(view, "view");
      Intrinsics.checkNotNullParameter(privateFolder, "privateFolder");

      this.actionMenu = new PopupMenu();
      Intrinsics.checkNotNull(this.actionMenu);
      this.actionMenu.addItem(this.context.getString(R.string.action_rename), R.drawable.ic_pen_edit);
      PopupMenu deleteMenu = this.actionMenu;
      Intrinsics.checkNotNull(deleteMenu);
      deleteMenu.addItem(this.context.getString(R.string.action_delete), R.drawable.ic_baseline_delete);
      PopupMenu coverMenu = this.actionMenu;
      Intrinsics.checkNotNull(coverMenu);
      coverMenu.addItem(this.context.getString(R.string.action_set_cover), R.drawable.ic_cover_image);
      PopupMenu menu = this.actionMenu;
      Intrinsics.checkNotNull(menu);
      menu.show(this.context, view, (view1, view2, index, id) -> {
         PrivateItemActionListener actionListener = this.listener;
         if (actionListener != null) {
            if (index == 0) {
               actionListener.onRenameFolder(privateFolder);
            } else if (index == 1) {
               actionListener.onDeleteFolder(privateFolder);
            } else if (index == 2) {
               actionListener.onSetFolderCover(privateFolder);
            }
         }
      });
   }

   /**
    * Uses the clicked view's context. Indexes 0 to 3 are always open with, delete, unlock and
    * info. Index 4, set cover, is added only for types 1 and 2, so only those files can reach it.
    */
   public void showFileMenu(View view, FileItem privateFile) {
      Intrinsics.checkNotNullParameter(view, "view");
      Intrinsics.checkNotNullParameter(privateFile, "privateFile");

      Context context = view.getContext();
      this.actionMenu = new PopupMenu();
      Intrinsics.checkNotNull(this.actionMenu);
      this.actionMenu.addItem(context.getString(R.string.action_open_with), R.drawable.ic_open_with);

      PopupMenu deleteMenu = this.actionMenu;
      Intrinsics.checkNotNull(deleteMenu);
      deleteMenu.addItem(context.getString(R.string.action_delete), R.drawable.ic_baseline_delete);

      PopupMenu unlockMenu = this.actionMenu;
      Intrinsics.checkNotNull(unlockMenu);
      unlockMenu.addItem(context.getString(R.string.action_unlock), R.drawable.ic_unlock);

      PopupMenu infoMenu = this.actionMenu;
      Intrinsics.checkNotNull(infoMenu);
      infoMenu.addItem(context.getString(R.string.action_info), R.drawable.ic_menu_info);

      if (privateFile.getType() == 1 || privateFile.getType() == 2) {
         PopupMenu coverMenu = this.actionMenu;
         Intrinsics.checkNotNull(coverMenu);
         coverMenu.addItem(context.getString(R.string.action_set_cover), R.drawable.ic_cover_image);
      }

      PopupMenu menu = this.actionMenu;
      Intrinsics.checkNotNull(menu);
      menu.show(context, view, (view1, view2, index, id) -> {
         PrivateItemActionListener actionListener = this.listener;
         if (actionListener != null) {
            if (index == 0) {
               actionListener.onOpenFile(privateFile);
            } else if (index == 1) {
               actionListener.onDeleteFile(privateFile);
            } else if (index == 2) {
               actionListener.onUnlockFile(privateFile);
            } else if (index == 3) {
               this.showFileInfo(privateFile);
            } else if (index == 4) {
               // Set cover passes the file's parent path, which must be non-null or checkNotNull
               // throws.
               String path = privateFile.getParentPath();
               Intrinsics.checkNotNull(path);
               actionListener.onSetCover(path);
            }
         }
      });
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public int getItemViewType(int position) {
      return this.items.get(position) instanceof FolderItem ? 1 : 0;
   }

   /**
    * Receives user actions from row clicks and popup menus; every call site first checks that a
    * listener was given.
    */
   public interface PrivateItemActionListener {
      void onOpenFile(FileSystemItem file);

      void onFileClick(int position, FileSystemItem file);

      void onSetCover(String str);

      void onDeleteFile(FileSystemItem file);

      void onDeleteFolder(FolderItem folder);

      void onRenameFolder(FolderItem folder);

      void onSetFolderCover(FolderItem folder);

      void onUnlockFile(FileSystemItem file);
   }
}
