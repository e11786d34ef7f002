/*
 * Wraps a RelativeLayout list item holding two image views and two text views in one object whose
 * public fields point straight at those views. inflate builds the view tree from item_app_info and
 * passes it to bind. bind looks up each required child by ID and builds the object, or throws with
 * the resource name of the first child it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;

public final class AppInfoItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, because bind casts the single root view and passes that one object
   * for both constructor parameters.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AppCompatImageView appIcon;

  @NonNull
  public final AppCompatImageView lockIcon;

  @NonNull
  public final TextView appDescription;

  @NonNull
  public final TextView appName;

  private AppInfoItemBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout root,
      @NonNull AppCompatImageView appIcon, @NonNull AppCompatImageView lockIcon,
      @NonNull TextView appDescription, @NonNull TextView appName) {
    this.rootView = rootView;
    this.root = root;
    this.appIcon = appIcon;
    this.lockIcon = lockIcon;
    this.appDescription = appDescription;
    this.appName = appName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets parent shape the root's layout params, and the view is attached
    // only on request; parent must be non-null when attachToParent is true, because addView is
    // called on it.
    View root = inflater.inflate(R.layout.item_app_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppInfoItemBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its ID in id before searching, so breaking out of this labeled block
    // leaves id naming the first missing view. For example, if iv_lock is absent, the search stops
    // there and the message names iv_lock.
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException instead of the missing-ID error.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.iv_app_icon;
      AppCompatImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.iv_lock;
      AppCompatImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.tv_app_description;
      TextView appDescription = ViewBindings.findChildViewById(rootView, id);
      if (appDescription == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      return new AppInfoItemBinding((RelativeLayout) rootView, root, appIcon, lockIcon,
          appDescription, appName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
