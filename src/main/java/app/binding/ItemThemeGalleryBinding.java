/*
 * Wraps the item_theme_gallery layout, whose only exposed view is its LinearLayout root, returned
 * both by getRoot and as container.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;

public final class ItemThemeGalleryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root; the layout has no child looked up by id.
   */
  @NonNull
  public final LinearLayout container;

  private ItemThemeGalleryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThemeGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_theme_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThemeGalleryBinding bind(@NonNull View rootView) {
    // The only explicit check; with no child lookups, a null root or a root that is not a
    // LinearLayout is the only way bind can fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-LinearLayout root throws ClassCastException here.
    LinearLayout container = (LinearLayout) rootView;

    return new ItemThemeGalleryBinding((LinearLayout) rootView, container);
  }
}
