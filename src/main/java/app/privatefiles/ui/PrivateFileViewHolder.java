/*
 * Draws one file entry of the private file list into a list row or a grid cell. The constructor
 * looks up the child views once. Five of them are checked non-null; the info text, info strip and
 * preview icon may be absent from a layout. On each bind, onBind reads the bound item and the
 * adapter's grid flag, selection flag and selected items. It then decides which overlay, icon and
 * image views are visible and loads a thumbnail into the cover image or the preview icon. Finally
 * it routes row clicks and the more-menu icon back to the adapter.
 */
package app.privatefiles.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import common.CollectionUtils;
import app.files.FileItem;
import app.files.FileSystemItem;
import app.mvp.BaseViewHolder;
import storage.StorageUtils;
import app.util2.VaultAppUtils;

import com.blankj.utilcode.util.FileUtils;
import com.storevn.applock.R;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class PrivateFileViewHolder extends BaseViewHolder<FileSystemItem> {
   private final Context context;
   private AppCompatImageView coverImage;
   private AppCompatImageView videoPlayIcon;
   private AppCompatImageView selectedIcon;
   private AppCompatImageView moreMenuIcon;
   private TextView fileNameText;
   private TextView fileInfoText;
   private View fileInfoView;
   private AppCompatImageView previewIcon;
   private final PrivateItemAdapter adapter;
   private final View itemView;

   /**
    * Both arguments must be non-null. Each of the first five lookups is checked, so a layout
    * missing one of those views throws here rather than during a later bind.
    */
   public PrivateFileViewHolder(View view, PrivateItemAdapter mAdapter) {
      super(view);
      Intrinsics.checkNotNullParameter(view, "view");
      Intrinsics.checkNotNullParameter(mAdapter, "mAdapter");
      this.itemView = view;
      this.adapter = mAdapter;
      this.context = view.getContext();
      View findViewById = view.findViewById(R.id.iv_cover_image);
      Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
      this.coverImage = (AppCompatImageView) findViewById;
      View findViewById2 = view.findViewById(R.id.iv_video_play_icon);
      Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
      this.videoPlayIcon = (AppCompatImageView) findViewById2;
      View findViewById3 = view.findViewById(R.id.iv_selected);
      Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
      this.selectedIcon = (AppCompatImageView) findViewById3;
      View findViewById4 = view.findViewById(R.id.iv_more_menu);
      Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
      this.moreMenuIcon = (AppCompatImageView) findViewById4;
      View findViewById5 = view.findViewById(R.id.tv_file_name);
      Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
      this.fileNameText = (TextView) findViewById5;
      // These three lookups are not checked and may be null. onBind guards the info text and
      // preview icon, but the grid branch still requires fileInfoView to exist.
      this.fileInfoText = (TextView) view.findViewById(R.id.tv_file_info);
      this.fileInfoView = view.findViewById(R.id.view_file_info);
      this.previewIcon = (AppCompatImageView) view.findViewById(R.id.iv_preview_icon);
   }

   @Override
   public void onBind() {
      super.onBind();
      // Position is captured now, so the click listener set below reports the layout position of
      // this bind.
      final int position = getLayoutPosition();

      final FileSystemItem file = this.data;
      // Only FileItem data is drawn; folders are bound by a different holder type that the adapter
      // creates.
      if (file != null && file instanceof FileItem) {
         // The icon resource is picked from the file name and passed to every thumbnail loader
         // call below.
         int iconResId = VaultAppUtils.getFileIconRes(file.getOriginalName());
         this.fileNameText.setText(file.getOriginalName());

         if (this.adapter.isGridMode()) {
            // Videos and images hide the name overlay in the grid
            if (VaultAppUtils.hasExcludedSuffix(((FileItem) file).getOriginalPath()) || StorageUtils.isImageFile(((FileItem) file).getOriginalPath())) {
               // Media cells drop the strip background and hide both texts so the thumbnail fills
               // the cell. Each branch sets visibility explicitly because a recycled holder may
               // have shown the other kind of file.
               View view = this.fileInfoView;
               // In grid layouts fileInfoView must exist; checkNotNull throws otherwise.
               Intrinsics.checkNotNull(view);
               view.setBackground(null);

               this.fileNameText.setVisibility(View.GONE);
               TextView textView = this.fileInfoText;
               if (textView != null) {
                  Intrinsics.checkNotNull(textView);
                  textView.setVisibility(View.GONE);
               }
            } else {
               View view2 = this.fileInfoView;
               Intrinsics.checkNotNull(view2);
               // Other files get a faint translucent black strip behind the visible name and info
               // text.
               view2.setBackgroundColor(Color.parseColor("#22000000"));

               this.fileNameText.setVisibility(View.VISIBLE);
               TextView textView2 = this.fileInfoText;
               if (textView2 != null) {
                  Intrinsics.checkNotNull(textView2);
                  textView2.setVisibility(View.VISIBLE);
               }
            }
         }

         TextView textView3 = this.fileInfoText;
         if (textView3 != null) {
            Intrinsics.checkNotNull(textView3);
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            // The info line is the size text and the last-modified day (pattern yyyy-MM-dd) of the
            // file at getParentPath(), joined by one space. For example, it reads as the size
            // string, a space, then the date.
            String format = String.format("%s %s", Arrays.copyOf(new Object[]{
                  FileUtils.getSize(file.getParentPath()),
                  CollectionUtils.formatDate(Long.valueOf(new File(file.getParentPath()).lastModified()), "yyyy-MM-dd")
            }, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            textView3.setText(format);
         }
         // The play icon and preview icon are reset before the branches below, so a recycled
         // holder does not keep them from a previous item.
         this.videoPlayIcon.setVisibility(View.GONE);
         AppCompatImageView appCompatImageView = this.previewIcon;
         if (appCompatImageView != null) {
            appCompatImageView.setVisibility(View.GONE);
         }
         this.coverImage.setVisibility(View.VISIBLE);

         // The path is lower-cased with Locale.ROOT, so the checks compare the same text on any
         // device language. A null path stays null.
         String originalPath2 = ((FileItem) file).getOriginalPath();
         String path = null;
         if (originalPath2 != null) {
            path = originalPath2.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(path, "toLowerCase(...)");
         }

         // Paths matching hasExcludedSuffix show the play icon and go through the preview-style
         // loader. The same check hides the name overlay in grid mode above.
         if (VaultAppUtils.hasExcludedSuffix(path)) {
            this.videoPlayIcon.setVisibility(View.VISIBLE);
            VaultAppUtils.loadThumbnailWithPreview(this.context, file.getParentPath(), iconResId, this.coverImage);
         } else {
            String fileName = ((FileItem) file).getOriginalPath();
            if (fileName != null) {
               fileName = fileName.toLowerCase(Locale.ROOT);
               Intrinsics.checkNotNullExpressionValue(fileName, "toLowerCase(...)");
            }
            // Images load straight into the cover. In grid mode, other files draw into previewIcon
            // when the layout has one. The cover is then made INVISIBLE rather than GONE, so it
            // still takes up its space in the cell.
            if (StorageUtils.isImageFile(fileName)) {
               VaultAppUtils.loadThumbnail(this.context, file.getParentPath(), iconResId, this.coverImage);
            } else if (this.adapter.isGridMode()) {
               AppCompatImageView appCompatImageView2 = this.previewIcon;
               if (appCompatImageView2 != null) {
                  if (appCompatImageView2 != null) {
                     appCompatImageView2.setVisibility(View.VISIBLE);
                  }
                  this.coverImage.setVisibility(View.INVISIBLE);
                  VaultAppUtils.loadThumbnail(this.context, file.getParentPath(), iconResId, this.previewIcon);
               } else {
                  VaultAppUtils.loadThumbnail(this.context, file.getParentPath(), iconResId, this.coverImage);
               }
            } else {
               VaultAppUtils.loadThumbnail(this.context, file.getParentPath(), iconResId, this.coverImage);
            }
         }

         // Selection mode swaps the more-menu icon for the selection check icon.
         if (this.adapter.isSelectionMode()) {
            this.selectedIcon.setVisibility(View.VISIBLE);
            this.moreMenuIcon.setVisibility(View.GONE);
         } else {
            this.selectedIcon.setVisibility(View.GONE);
            this.moreMenuIcon.setVisibility(View.VISIBLE);
         }

         // getSelectedItems returns a fresh copy, so this check uses the item's equals and leaves
         // the adapter's selection untouched.
         if (this.adapter.getSelectedItems().contains(file)) {
            this.selectedIcon.setImageResource(R.drawable.check_active);
         } else {
            this.selectedIcon.setImageResource(R.drawable.check_inactive);
         }

         // Both listeners are replaced on every bind so they refer to the current item and its
         // captured position.
         super.itemView.setOnClickListener(view3 -> {
            this.adapter.onItemClick(file, position);
         });

         this.moreMenuIcon.setOnClickListener(view3 -> {
            this.adapter.showFileMenu(view3, (FileItem) file);
         });
      }
   }
}
