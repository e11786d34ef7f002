/*
 * Wraps the item_recycle_bin layout, a FrameLayout row with a file icon, a menu icon, a selection
 * mark, a video play icon, and labels for file name and deletion date. inflate creates the row
 * unattached, adds it to parent only on request, then calls bind. bind resolves six children by
 * id, stops at the first one it cannot find, and throws a NullPointerException naming it.
 * Otherwise it returns a binding whose fields all point into the same view tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemRecycleBinBinding implements ViewBinding {
  /**
   * Root FrameLayout; bind casts the root to this class before constructing the binding.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * This and the next three icons are all AppCompatImageView, so each id must point to that class
   * or a subclass.
   */
  @NonNull
  public final AppCompatImageView ivFileIcon;

  @NonNull
  public final AppCompatImageView ivMenuItem;

  @NonNull
  public final AppCompatImageView ivSelected;

  @NonNull
  public final AppCompatImageView ivVideoPlayIcon;

  /**
   * Only a reference to the label; nothing in this class formats or sets a date.
   */
  @NonNull
  public final TextView tvDateDeleted;

  @NonNull
  public final TextView tvFileName;

  private ItemRecycleBinBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView ivFileIcon, @NonNull AppCompatImageView ivMenuItem,
      @NonNull AppCompatImageView ivSelected, @NonNull AppCompatImageView ivVideoPlayIcon,
      @NonNull TextView tvDateDeleted, @NonNull TextView tvFileName) {
    this.rootView = rootView;
    this.ivFileIcon = ivFileIcon;
    this.ivMenuItem = ivMenuItem;
    this.ivSelected = ivSelected;
    this.ivVideoPlayIcon = ivVideoPlayIcon;
    this.tvDateDeleted = tvDateDeleted;
    this.tvFileName = tvFileName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecycleBinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the FrameLayout root and not parent.
    View root = inflater.inflate(R.layout.item_recycle_bin, parent, false);
    // A null parent with attachToParent true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecycleBinBinding bind(@NonNull View rootView) {
    // id holds the first required view id that could not be found.
    int id;
    // Lookups run iv_file_icon, iv_menu_item, iv_selected, iv_video_play_icon, tv_date_deleted,
    // tv_file_name; if the layout lacked iv_selected and tv_file_name, only iv_selected would be
    // reported.
    missingId: {
      id = R.id.iv_file_icon;
      AppCompatImageView ivFileIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivFileIcon == null) {
        break missingId;
      }

      id = R.id.iv_menu_item;
      AppCompatImageView ivMenuItem = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMenuItem == null) {
        break missingId;
      }

      id = R.id.iv_selected;
      AppCompatImageView ivSelected = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.iv_video_play_icon;
      AppCompatImageView ivVideoPlayIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivVideoPlayIcon == null) {
        break missingId;
      }

      id = R.id.tv_date_deleted;
      TextView tvDateDeleted = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDateDeleted == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      // Every child was found, so the binding is complete.
      return new ItemRecycleBinBinding((FrameLayout) rootView, ivFileIcon, ivMenuItem, ivSelected,
          ivVideoPlayIcon, tvDateDeleted, tvFileName);
    }
    // The resource name identifies which id from the sequence above was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
