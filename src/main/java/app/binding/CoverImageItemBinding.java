/*
 * Wraps a CardView grid item, made of a square background image and two overlay icons, in an
 * object that exposes each view as a field. inflate creates the tree from item_cover_image and
 * then calls bind. bind resolves the three children in a fixed order and either returns the
 * finished object or throws when one of them is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;
import com.studio.vault.ui.custom.SquareImage;

public final class CoverImageItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Holds the same CardView as rootView; the two fields differ only in visibility.
   */
  @NonNull
  public final CardView root;

  @NonNull
  public final SquareImage backgroundImage;

  @NonNull
  public final AppCompatImageView previewIcon;

  @NonNull
  public final AppCompatImageView selectedIcon;

  private CoverImageItemBinding(@NonNull CardView rootView, @NonNull CardView root,
      @NonNull SquareImage backgroundImage, @NonNull AppCompatImageView previewIcon,
      @NonNull AppCompatImageView selectedIcon) {
    this.rootView = rootView;
    this.root = root;
    this.backgroundImage = backgroundImage;
    this.previewIcon = previewIcon;
    this.selectedIcon = selectedIcon;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CoverImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_cover_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoverImageItemBinding bind(@NonNull View rootView) {
    int id;
    // The last ID written to id before a break identifies the child that was not found. Only the
    // first missing one is ever reported, because the remaining lookups are skipped.
    missingId: {
      // Casting first means a root of the wrong type fails with ClassCastException before any
      // child is searched.
      CardView root = (CardView) rootView;

      id = R.id.iv_item_background;
      SquareImage backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.iv_preview_icon;
      AppCompatImageView previewIcon = ViewBindings.findChildViewById(rootView, id);
      if (previewIcon == null) {
        break missingId;
      }

      id = R.id.iv_selected;
      AppCompatImageView selectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectedIcon == null) {
        break missingId;
      }

      return new CoverImageItemBinding((CardView) rootView, root, backgroundImage, previewIcon,
          selectedIcon);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the
    // NullPointerException message names the view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
