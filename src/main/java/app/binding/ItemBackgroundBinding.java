/*
 * Wraps one item_background item as typed fields. inflate builds the view tree under the given
 * parent and passes its root to bind. bind looks up the five required image views by id and passes
 * them, with the root, to the private constructor. A binding is made only when all five were
 * found, so its fields are never null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;

/**
 * Views of item_background, one background preview of the pattern list: the same four views the
 * passcode item has (preview, selection box, selected badge, app icon), without the keypad.
 */
public final class ItemBackgroundBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final ImageView ivBackgroundOverlay;

  @NonNull
  public final ImageView ivBackgroundUnlock;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final AppCompatImageView ivSelection;

  private ItemBackgroundBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivAppIcon, @NonNull ImageView ivBackgroundOverlay, @NonNull ImageView ivBackgroundUnlock, @NonNull ImageView ivSelected, @NonNull AppCompatImageView ivSelection) {
    this.rootView = rootView;
    this.ivAppIcon = ivAppIcon;
    this.ivBackgroundOverlay = ivBackgroundOverlay;
    this.ivBackgroundUnlock = ivBackgroundUnlock;
    this.ivSelected = ivSelected;
    this.ivSelection = ivSelection;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the root take layout params from it. With attachToParent false,
    // adding the item is left to the caller; true adds it here and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBackgroundBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // The lookups run in field order, and a failure breaks past the return with id left at the
    // missing view. A missing iv_selected is reported after the three lookups before it succeeded.
    missingId: {
      id = R.id.iv_app_icon;
      ImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.iv_background_overlay;
      ImageView ivBackgroundOverlay = ViewBindings.findChildViewById(rootView, id);
      if (ivBackgroundOverlay == null) {
        break missingId;
      }

      id = R.id.iv_background_unlock;
      ImageView ivBackgroundUnlock = ViewBindings.findChildViewById(rootView, id);
      if (ivBackgroundUnlock == null) {
        break missingId;
      }

      id = R.id.iv_selected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.iv_selection;
      // iv_selection is looked up as an AppCompatImageView, unlike the four plain ImageViews
      // before it.
      AppCompatImageView ivSelection = ViewBindings.findChildViewById(rootView, id);
      if (ivSelection == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new ItemBackgroundBinding((RelativeLayout) rootView, ivAppIcon, ivBackgroundOverlay, ivBackgroundUnlock, ivSelected, ivSelection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
