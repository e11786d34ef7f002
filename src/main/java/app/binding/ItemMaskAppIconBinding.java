/*
 * Gives typed access to the three child views of the item_mask_app_icon layout, two image views
 * and a name label under a LinearLayout root. inflate builds the tree and defers to bind, which
 * checks each ID in turn and throws naming the first one missing.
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

public final class ItemMaskAppIconBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind fills this from R.id.iv_mask_icon, so the field name and the layout ID differ. When
   * editing the layout, search for the ID, not the field name.
   */
  @NonNull
  public final AppCompatImageView ivSybeTro;

  @NonNull
  public final AppCompatImageView ivSelected;

  @NonNull
  public final TextView tvName;

  private ItemMaskAppIconBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivSybeTro, @NonNull AppCompatImageView ivSelected,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivSybeTro = ivSybeTro;
    this.ivSelected = ivSelected;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists here, so every caller chooses a parent, which may be null,
   * and whether to attach.
   */
  @NonNull
  public static ItemMaskAppIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_mask_app_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMaskAppIconBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.iv_mask_icon;
      AppCompatImageView ivSybeTro = ViewBindings.findChildViewById(rootView, id);
      if (ivSybeTro == null) {
        break missingId;
      }

      id = R.id.iv_selected;
      AppCompatImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only once all three views are found.
      return new ItemMaskAppIconBinding((LinearLayout) rootView, ivSybeTro, ivSelected, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
