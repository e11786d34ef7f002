/*
 * Binds the lock-setup fragment layout. It exposes the toolbar and title, an app icon, a
 * background image with an overlay, passcode and pattern views, a FrameLayout under rl_lock_view,
 * and a lock-type icon, label, change layout and description text. inflate inflates
 * fragment_setup_lock_view and delegates to bind, which checks twelve children in a fixed order
 * before constructing anything. The passcode view and the pattern view are both required, so a
 * layout lacking either one makes bind throw.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.storevn.applock.R;
import com.studio.module.lockview.ui.passcode.CustomPasscodeView;
import com.studio.module.lockview.ui.pattern.CustomPatternView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SetupLockViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivBackgroundOverlay;

  @NonNull
  public final AppCompatImageView ivLockType;

  @NonNull
  public final LinearLayout changeLockTypeLayout;

  /**
   * Stored as the custom classes from the lockview module, so callers reach their own methods
   * without casting.
   */
  @NonNull
  public final CustomPasscodeView passcodeView;

  @NonNull
  public final CustomPatternView patternView;

  /**
   * Filled from the view under rl_lock_view, which bind casts to FrameLayout, so the layout must
   * declare a FrameLayout or subclass there.
   */
  @NonNull
  public final FrameLayout lockViewContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvLockType;

  @NonNull
  public final TextView tvSetupDescription;

  @NonNull
  public final TextView tvTitle;

  private SetupLockViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivAppIcon,
      @NonNull ImageView ivBackground, @NonNull ImageView ivBackgroundOverlay,
      @NonNull AppCompatImageView ivLockType, @NonNull LinearLayout changeLockTypeLayout,
      @NonNull CustomPasscodeView passcodeView, @NonNull CustomPatternView patternView,
      @NonNull FrameLayout lockViewContainer, @NonNull Toolbar toolbar,
      @NonNull TextView tvLockType, @NonNull TextView tvSetupDescription,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivAppIcon = ivAppIcon;
    this.ivBackground = ivBackground;
    this.ivBackgroundOverlay = ivBackgroundOverlay;
    this.ivLockType = ivLockType;
    this.changeLockTypeLayout = changeLockTypeLayout;
    this.passcodeView = passcodeView;
    this.patternView = patternView;
    this.lockViewContainer = lockViewContainer;
    this.toolbar = toolbar;
    this.tvLockType = tvLockType;
    this.tvSetupDescription = tvSetupDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupLockViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout's own root and the parent only
    // supplies layout params. Attaching with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_setup_lock_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupLockViewBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.iv_app_icon;
      ImageView ivAppIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.iv_background;
      ImageView ivBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.iv_background_overlay;
      ImageView ivBackgroundOverlay = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBackgroundOverlay == null) {
        break missingId;
      }

      id = R.id.iv_lock_type;
      AppCompatImageView ivLockType = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLockType == null) {
        break missingId;
      }

      id = R.id.ll_change_lock_type;
      LinearLayout changeLockTypeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (changeLockTypeLayout == null) {
        break missingId;
      }

      id = R.id.passcode_view;
      // A view of another class under passcode_view fails here with ClassCastException rather than
      // with the missing-view exception.
      CustomPasscodeView passcodeView = (CustomPasscodeView) ViewBindings.findChildViewById(rootView, id);
      if (passcodeView == null) {
        break missingId;
      }

      id = R.id.pattern_view;
      CustomPatternView patternView = (CustomPatternView) ViewBindings.findChildViewById(rootView, id);
      if (patternView == null) {
        break missingId;
      }

      id = R.id.rl_lock_view;
      FrameLayout lockViewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (lockViewContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_lock_type;
      TextView tvLockType = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLockType == null) {
        break missingId;
      }

      id = R.id.tv_setup_description;
      TextView tvSetupDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSetupDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Every lookup has returned non-null by now, so the @NonNull fields hold real views. The
      // root cast to RelativeLayout comes last.
      return new SetupLockViewBinding((RelativeLayout) rootView, ivAppIcon, ivBackground,
          ivBackgroundOverlay, ivLockType, changeLockTypeLayout, passcodeView, patternView,
          lockViewContainer, toolbar, tvLockType, tvSetupDescription, tvTitle);
    }
    // Example: if iv_background_overlay is missing, ivAppIcon and ivBackground are found and the
    // break leaves id at R.id.iv_background_overlay. Its resource name ends the message, and
    // iv_lock_type and the later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
