/*
 * Gives typed access to the views of the item_private_file_list layout under a LinearLayout root:
 * a SquareImage cover, three AppCompatImageViews, two text views and a LinearLayout info row.
 * inflate builds the tree and passes its root to bind, which resolves seven IDs in a fixed order.
 * The private constructor is reached only from bind, after every lookup has returned a view, so no
 * field is null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;
import com.studio.vault.ui.custom.SquareImage;

public final class ItemPrivateFileListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as SquareImage, so the view under R.id.iv_cover_image must be of that class for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final SquareImage ivCoverImage;

  @NonNull
  public final AppCompatImageView ivMoreMenu;

  @NonNull
  public final AppCompatImageView ivSelected;

  @NonNull
  public final AppCompatImageView ivVideoPlayIcon;

  @NonNull
  public final TextView tvFileInfo;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final LinearLayout viewFileInfo;

  private ItemPrivateFileListBinding(@NonNull LinearLayout rootView,
      @NonNull SquareImage ivCoverImage, @NonNull AppCompatImageView ivMoreMenu,
      @NonNull AppCompatImageView ivSelected, @NonNull AppCompatImageView ivVideoPlayIcon,
      @NonNull TextView tvFileInfo, @NonNull TextView tvFileName,
      @NonNull LinearLayout viewFileInfo) {
    this.rootView = rootView;
    this.ivCoverImage = ivCoverImage;
    this.ivMoreMenu = ivMoreMenu;
    this.ivSelected = ivSelected;
    this.ivVideoPlayIcon = ivVideoPlayIcon;
    this.tvFileInfo = tvFileInfo;
    this.tvFileName = tvFileName;
    this.viewFileInfo = viewFileInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No one-argument overload exists, so callers always state a parent, which may be null, and
   * whether to attach to it.
   */
  @NonNull
  public static ItemPrivateFileListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_private_file_list, parent, false);
    // parent must be non-null here. The inflated root, not parent, goes on to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPrivateFileListBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    // Example: with tv_file_info and view_file_info both absent, tv_file_info is the fifth check
    // and view_file_info the seventh, so only tv_file_info is reported.
    missingId: {
      id = R.id.iv_cover_image;
      SquareImage ivCoverImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCoverImage == null) {
        break missingId;
      }

      id = R.id.iv_more_menu;
      AppCompatImageView ivMoreMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMoreMenu == null) {
        break missingId;
      }

      id = R.id.iv_selected;
      AppCompatImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.iv_video_play_icon;
      AppCompatImageView ivVideoPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPlayIcon == null) {
        break missingId;
      }

      id = R.id.tv_file_info;
      TextView tvFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvFileInfo == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.view_file_info;
      LinearLayout viewFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (viewFileInfo == null) {
        break missingId;
      }

      return new ItemPrivateFileListBinding((LinearLayout) rootView, ivCoverImage, ivMoreMenu,
          ivSelected, ivVideoPlayIcon, tvFileInfo, tvFileName, viewFileInfo);
    }
    // id holds the last value assigned before the break. Its package:type/entry name is appended
    // to the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
