/*
 * Binds the FolderItem held in the holder's data into its row, and reads the adapter for selection
 * mode and the selected set on each bind. Views missing from a layout are skipped, so one holder
 * serves rows with or without the count line and cover. Click handlers are set again on every
 * bind, so a recycled holder acts on the folder it now shows.
 */
package app.privatefiles.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.files.FileSystemItem;
import app.files.FolderItem;
import app.mvp.BaseViewHolder;
import app.util2.VaultAppUtils;

import com.storevn.applock.R;

/**
 * Binds one subfolder row of the private file list, in grid or list layout. Only FolderItem entries
 * are drawn. A tap opens the folder (or toggles it in selection mode); the more button opens the
 * folder menu.
 */
public final class PrivateFolderViewHolder extends BaseViewHolder<FileSystemItem> {
   private final Context context;
   private final PrivateItemAdapter adapter;
   private final TextView folderNameText;
   private final TextView folderInfoText;
   private final ImageView backgroundImage;
   private final ImageView previewIcon;
   private final ImageView selectedIcon;
   private final ImageView moreMenuIcon;

   public PrivateFolderViewHolder(View view, PrivateItemAdapter adapter) {
      super(view);
      this.context = view.getContext();
      this.adapter = adapter;
      this.folderNameText = view.findViewById(R.id.tv_folder_name);
      this.selectedIcon = view.findViewById(R.id.iv_selected);
      this.moreMenuIcon = view.findViewById(R.id.iv_more_menu);
      // Optional in a layout: the item count line and the two cover views.
      this.folderInfoText = view.findViewById(R.id.tv_folder_info);
      this.backgroundImage = view.findViewById(R.id.iv_item_background);
      this.previewIcon = view.findViewById(R.id.iv_preview_icon);
   }

   @Override
   public void onBind() {
      super.onBind();
      // Read once at bind time, so the click handler passes this value and not the position at the
      // moment of the tap.
      final int position = getLayoutPosition();
      if (!(this.data instanceof FolderItem)) {
         return;
      }
      final FolderItem folder = (FolderItem) this.data;
      // Only a count above 1 takes lbl_items: 3 uses lbl_items, while 1 and 0 both use lbl_item.
      String count = String.format("%s %s", folder.getItemCount(),
            context.getString(folder.getItemCount() > 1 ? R.string.lbl_items : R.string.lbl_item));
      // Without the count view, the number goes in parentheses after the name, e.g. "Photos (3)".
      if (folderInfoText != null) {
         folderNameText.setText(folder.getOriginalName());
         folderInfoText.setText(count);
      } else {
         folderNameText.setText(String.format("%s (%s)", folder.getOriginalName(), folder.getItemCount()));
      }
      if (backgroundImage != null && previewIcon != null) {
         VaultAppUtils.setFolderCover(context, folder.getCoverImage(), backgroundImage, previewIcon);
      }

      if (adapter.isSelectionMode()) {
         selectedIcon.setVisibility(View.VISIBLE);
         moreMenuIcon.setVisibility(View.GONE);
      } else {
         selectedIcon.setVisibility(View.GONE);
         moreMenuIcon.setVisibility(View.VISIBLE);
      }
      // The check mark depends on whether the adapter's selected items contain this folder, so it
      // follows how that collection matches FolderItem entries.
      selectedIcon.setImageResource(adapter.getSelectedItems().contains(folder)
            ? R.drawable.check_active : R.drawable.check_inactive);

      itemView.setOnClickListener(view -> adapter.onItemClick(folder, position));
      moreMenuIcon.setOnClickListener(view -> adapter.showFolderMenu(view, folder));
   }
}
