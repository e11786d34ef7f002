/*
 * Gives typed access to the views of the item_intruder layout, whose root is a CardView. inflate
 * builds the layout and hands its root to bind, which looks up the media image, the select image
 * and the file name text in that order and stores them in a new instance. A missing child makes
 * bind throw instead of returning a partial binding.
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

public final class IntruderItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final SquareImage ivMedia;

  @NonNull
  public final AppCompatImageView ivSelect;

  @NonNull
  public final TextView tvFileName;

  private IntruderItemBinding(@NonNull CardView rootView, @NonNull SquareImage ivMedia,
      @NonNull AppCompatImageView ivSelect, @NonNull TextView tvFileName) {
    this.rootView = rootView;
    this.ivMedia = ivMedia;
    this.ivSelect = ivSelect;
    this.tvFileName = tvFileName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static IntruderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so bind receives its root rather than parent, and is added
    // to parent only on request; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.item_intruder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntruderItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.iv_media;
      SquareImage ivMedia = ViewBindings.findChildViewById(rootView, id);
      if (ivMedia == null) {
        break missingId;
      }

      id = R.id.iv_select;
      AppCompatImageView ivSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivSelect == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      // rootView is cast to CardView here, so a layout whose root is another type fails with
      // ClassCastException even when all three children exist.
      return new IntruderItemBinding((CardView) rootView, ivMedia, ivSelect, tvFileName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
