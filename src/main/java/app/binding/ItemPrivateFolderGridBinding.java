/*
 * Gives typed access to the views of the item_private_folder_grid layout under a CardView root.
 * inflate builds the tree and hands its root to bind, which casts the root first and then resolves
 * six child IDs in order, throwing on the first one missing. The root is stored twice, as rootView
 * and as cardView, so both fields refer to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;
import com.studio.vault.ui.custom.SquareImage;

public final class ItemPrivateFolderGridBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Not a child view. bind fills it with the root itself, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final SquareImage ivItemBackground;

  @NonNull
  public final AppCompatImageView ivMarkFolder;

  @NonNull
  public final AppCompatImageView ivMoreMenu;

  @NonNull
  public final AppCompatImageView ivPreviewIcon;

  @NonNull
  public final AppCompatImageView ivSelected;

  @NonNull
  public final TextView tvFolderName;

  private ItemPrivateFolderGridBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull SquareImage ivItemBackground, @NonNull AppCompatImageView ivMarkFolder,
      @NonNull AppCompatImageView ivMoreMenu, @NonNull AppCompatImageView ivPreviewIcon,
      @NonNull AppCompatImageView ivSelected, @NonNull TextView tvFolderName) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.ivItemBackground = ivItemBackground;
    this.ivMarkFolder = ivMarkFolder;
    this.ivMoreMenu = ivMoreMenu;
    this.ivPreviewIcon = ivPreviewIcon;
    this.ivSelected = ivSelected;
    this.tvFolderName = tvFolderName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPrivateFolderGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from returning parent, so bind always receives the card root.
    View root = inflater.inflate(R.layout.item_private_folder_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPrivateFolderGridBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a CardView throws
      // ClassCastException at once, even if child views are also missing.
      CardView cardView = (CardView) rootView;

      // Example: if iv_more_menu and tv_folder_name are both missing, iv_more_menu is the third
      // lookup, so it is the one reported.
      id = R.id.iv_item_background;
      SquareImage ivItemBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivItemBackground == null) {
        break missingId;
      }

      id = R.id.iv_mark_folder;
      AppCompatImageView ivMarkFolder = ViewBindings.findChildViewById(rootView, id);
      if (ivMarkFolder == null) {
        break missingId;
      }

      id = R.id.iv_more_menu;
      AppCompatImageView ivMoreMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMoreMenu == null) {
        break missingId;
      }

      id = R.id.iv_preview_icon;
      AppCompatImageView ivPreviewIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPreviewIcon == null) {
        break missingId;
      }

      id = R.id.iv_selected;
      AppCompatImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tv_folder_name;
      TextView tvFolderName = ViewBindings.findChildViewById(rootView, id);
      if (tvFolderName == null) {
        break missingId;
      }

      // The root is cast again here and passed as rootView, alongside cardView from the earlier
      // cast.
      return new ItemPrivateFolderGridBinding((CardView) rootView, cardView, ivItemBackground,
          ivMarkFolder, ivMoreMenu, ivPreviewIcon, ivSelected, tvFolderName);
    }
    // Only reachable through a break, since the earlier cast throws on its own rather than
    // breaking.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
