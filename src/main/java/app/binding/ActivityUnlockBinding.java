/*
 * Gives typed access to the two child views of the activity_unlock layout, a banner container and
 * a LockView, under a FrameLayout root. The inflate overloads produce the tree and defer to bind.
 * bind checks fr_bottom_banner and then lock_view, and builds the instance only when both exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;
import com.studio.vault.ui.unlock.LockView;

public final class ActivityUnlockBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frBottomBanner;

  @NonNull
  public final LockView lockView;

  /**
   * Private, so each instance comes from bind after both views were found non-null.
   */
  private ActivityUnlockBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frBottomBanner,
      @NonNull LockView lockView) {
    this.rootView = rootView;
    this.frBottomBanner = frBottomBanner;
    this.lockView = lockView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_unlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnlockBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.fr_bottom_banner;
      FrameLayout frBottomBanner = ViewBindings.findChildViewById(rootView, id);
      if (frBottomBanner == null) {
        break missingId;
      }

      id = R.id.lock_view;
      LockView lockView = ViewBindings.findChildViewById(rootView, id);
      if (lockView == null) {
        break missingId;
      }

      return new ActivityUnlockBinding((FrameLayout) rootView, frBottomBanner, lockView);
    }
    // Reached only through a break. getResourceName turns the integer ID into its
    // package:type/entry name, such as one ending in id/lock_view, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
