/*
 * Wraps the fragment_bottom_sheet_app layout, exposing an app icon, a lock icon, two row
 * containers and three text labels as typed fields. inflate creates the tree without attaching it,
 * optionally adds it to the parent, and then delegates to bind. bind resolves the seven children
 * one after another and builds the binding only when all of them exist. Otherwise it throws a
 * NullPointerException carrying the resource name of the first missing id. The root itself is
 * never looked up by id; bind casts it to LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentBottomSheetAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final AppCompatImageView ivLock;

  @NonNull
  public final LinearLayout llLockApp;

  @NonNull
  public final LinearLayout llOpenApp;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvLockStatus;

  @NonNull
  public final TextView tvOpenThisApp;

  private FragmentBottomSheetAppBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAppIcon, @NonNull AppCompatImageView ivLock,
      @NonNull LinearLayout llLockApp, @NonNull LinearLayout llOpenApp,
      @NonNull TextView tvAppName, @NonNull TextView tvLockStatus,
      @NonNull TextView tvOpenThisApp) {
    this.rootView = rootView;
    this.ivAppIcon = ivAppIcon;
    this.ivLock = ivLock;
    this.llLockApp = llLockApp;
    this.llOpenApp = llOpenApp;
    this.tvAppName = tvAppName;
    this.tvLockStatus = tvLockStatus;
    this.tvOpenThisApp = tvOpenThisApp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomSheetAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root rather than parent, so bind
    // receives the right object.
    View root = inflater.inflate(R.layout.fragment_bottom_sheet_app, parent, false);
    // With attachToParent true, a null parent makes this addView call throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBottomSheetAppBinding bind(@NonNull View rootView) {
    // id holds the first required view id that could not be found.
    int id;
    // The seven lookups run in a fixed order and stop at the first miss, so only one id is ever
    // reported; if both ll_open_app and tv_app_name were absent, the message would name
    // ll_open_app.
    missingId: {
      id = R.id.iv_app_icon;
      ImageView ivAppIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.iv_lock;
      AppCompatImageView ivLock = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.ll_lock_app;
      LinearLayout llLockApp = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llLockApp == null) {
        break missingId;
      }

      id = R.id.ll_open_app;
      LinearLayout llOpenApp = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llOpenApp == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView tvAppName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tv_lock_status;
      TextView tvLockStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLockStatus == null) {
        break missingId;
      }

      id = R.id.tv_open_this_app;
      TextView tvOpenThisApp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOpenThisApp == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which matches the field order.
      return new FragmentBottomSheetAppBinding((LinearLayout) rootView, ivAppIcon, ivLock,
          llLockApp, llOpenApp, tvAppName, tvLockStatus, tvOpenThisApp);
    }
    // Converts the numeric id to its resource name so the exception says which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
