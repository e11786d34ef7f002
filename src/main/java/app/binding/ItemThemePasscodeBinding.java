/*
 * Wraps the item_theme_passcode layout: an app icon, background overlay and unlock images, two
 * selection images and a passcode row inside a RelativeLayout root. inflate creates the tree
 * unattached, optionally adds it to parent, and calls bind. bind looks up six children by id in
 * order, building the binding only when all exist. Otherwise it throws a NullPointerException
 * naming the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemThemePasscodeBinding implements ViewBinding {
  /**
   * Root RelativeLayout; bind casts the given root to it when constructing the binding.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final ImageView ivBackgroundOverlay;

  @NonNull
  public final ImageView ivBackgroundUnlock;

  /**
   * ivSelected is a plain ImageView while ivSelection is an AppCompatImageView; both ids are
   * required and each is cast to its own class.
   */
  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final AppCompatImageView ivSelection;

  /**
   * A LinearLayout found by id ll_pass_code; bind only stores the reference.
   */
  @NonNull
  public final LinearLayout llPassCode;

  private ItemThemePasscodeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivAppIcon,
      @NonNull ImageView ivBackgroundOverlay, @NonNull ImageView ivBackgroundUnlock,
      @NonNull ImageView ivSelected, @NonNull AppCompatImageView ivSelection,
      @NonNull LinearLayout llPassCode) {
    this.rootView = rootView;
    this.ivAppIcon = ivAppIcon;
    this.ivBackgroundOverlay = ivBackgroundOverlay;
    this.ivBackgroundUnlock = ivBackgroundUnlock;
    this.ivSelected = ivSelected;
    this.ivSelection = ivSelection;
    this.llPassCode = llPassCode;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThemePasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the RelativeLayout root rather than parent, so bind can cast it.
    View root = inflater.inflate(R.layout.item_theme_passcode, parent, false);
    // With attachToParent true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThemePasscodeBinding bind(@NonNull View rootView) {
    // id holds the first required view id that could not be found.
    int id;
    // Six lookups run in field order; with both iv_background_unlock and ll_pass_code absent, the
    // message names iv_background_unlock.
    missingId: {
      id = R.id.iv_app_icon;
      ImageView ivAppIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.iv_background_overlay;
      ImageView ivBackgroundOverlay = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBackgroundOverlay == null) {
        break missingId;
      }

      id = R.id.iv_background_unlock;
      ImageView ivBackgroundUnlock = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBackgroundUnlock == null) {
        break missingId;
      }

      id = R.id.iv_selected;
      ImageView ivSelected = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.iv_selection;
      AppCompatImageView ivSelection = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSelection == null) {
        break missingId;
      }

      id = R.id.ll_pass_code;
      LinearLayout llPassCode = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llPassCode == null) {
        break missingId;
      }

      // All six children were found, so every field is non-null.
      return new ItemThemePasscodeBinding((RelativeLayout) rootView, ivAppIcon, ivBackgroundOverlay,
          ivBackgroundUnlock, ivSelected, ivSelection, llPassCode);
    }
    // Looks up the resource name of the id left by the failing step to build the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
