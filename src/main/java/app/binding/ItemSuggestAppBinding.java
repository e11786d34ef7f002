/*
 * Wraps the item_suggest_app layout: an app icon, a selection mark and an app name inside a
 * FrameLayout root. inflate creates the row unattached, optionally adds it to parent, then calls
 * bind. bind takes the root itself as container and finds the other three views by id. It throws a
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemSuggestAppBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * container is the layout root itself, not a child found by id; no lookup can fail for it.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final AppCompatImageView ivSelected;

  @NonNull
  public final TextView tvAppName;

  private ItemSuggestAppBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull ImageView ivAppIcon, @NonNull AppCompatImageView ivSelected,
      @NonNull TextView tvAppName) {
    this.rootView = rootView;
    this.container = container;
    this.ivAppIcon = ivAppIcon;
    this.ivSelected = ivSelected;
    this.tvAppName = tvAppName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSuggestAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the FrameLayout root, which bind needs for its casts.
    View root = inflater.inflate(R.layout.item_suggest_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSuggestAppBinding bind(@NonNull View rootView) {
    // id holds the first required view id that could not be found.
    int id;
    missingId: {
      // This cast happens before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException even if every child id exists.
      FrameLayout container = (FrameLayout) rootView;

      // The checks run iv_app_icon, iv_selected, tv_app_name, and the first one missing is the one
      // reported.
      id = R.id.iv_app_icon;
      ImageView ivAppIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.iv_selected;
      AppCompatImageView ivSelected = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as container, so getRoot() and container
      // return the same object.
      return new ItemSuggestAppBinding((FrameLayout) rootView, container, ivAppIcon, ivSelected,
          tvAppName);
    }
    // id holds the last value assigned before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
