/*
 * Gives typed access to the views of the activity_vault layout under a RelativeLayout root,
 * including a nested binding for an embedded error view. The inflate overloads build the tree and
 * pass its root to bind, which looks up sixteen IDs in a fixed order and throws on the first one
 * missing. The subview_error view is not kept as a plain View. bind hands it to
 * ErrorViewBinding.bind and stores the resulting binding, so its inner views are reached through
 * subviewError.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.storevn.applock.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class ActivityVaultBinding implements ViewBinding {
  /**
   * Root view, exposed through getRoot with the narrowed RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout bottomSheetActions;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final FrameLayout frBottomBanner;

  @NonNull
  public final FrameLayout frEmptyData;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AVLoadingIndicatorView indicatorLoading;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivEditMode;

  @NonNull
  public final ImageView ivSelectAll;

  @NonNull
  public final ImageView ivUnlock;

  @NonNull
  public final RecyclerView rvVault;

  /**
   * A binding object rather than a view. bind builds it from the child found under
   * R.id.subview_error.
   */
  @NonNull
  public final ErrorViewBinding subviewError;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind. It stores its arguments without further checks.
   */
  private ActivityVaultBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout bottomSheetActions,
      @NonNull FloatingActionButton fabAdd, @NonNull FrameLayout frBottomBanner,
      @NonNull FrameLayout frEmptyData, @NonNull FrameLayout fragmentContainer,
      @NonNull AVLoadingIndicatorView indicatorLoading, @NonNull ImageView ivDelete,
      @NonNull ImageView ivEditMode, @NonNull ImageView ivSelectAll, @NonNull ImageView ivUnlock,
      @NonNull RecyclerView rvVault, @NonNull ErrorViewBinding subviewError,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull Toolbar toolbar,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomSheetActions = bottomSheetActions;
    this.fabAdd = fabAdd;
    this.frBottomBanner = frBottomBanner;
    this.frEmptyData = frEmptyData;
    this.fragmentContainer = fragmentContainer;
    this.indicatorLoading = indicatorLoading;
    this.ivDelete = ivDelete;
    this.ivEditMode = ivEditMode;
    this.ivSelectAll = ivSelectAll;
    this.ivUnlock = ivUnlock;
    this.rvVault = rvVault;
    this.subviewError = subviewError;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVaultBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment. Use the three-argument form when the root
    // needs a container's layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_vault, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVaultBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    // id is assigned before each lookup so that a break reports the right view. Example: if
    // rv_vault and tv_title are both missing, rv_vault is the twelfth check and tv_title the
    // sixteenth, so the exception names rv_vault.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_actions;
      LinearLayout bottomSheetActions = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetActions == null) {
        break missingId;
      }

      id = R.id.fab_add;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.fr_bottom_banner;
      FrameLayout frBottomBanner = ViewBindings.findChildViewById(rootView, id);
      if (frBottomBanner == null) {
        break missingId;
      }

      id = R.id.fr_empty_data;
      FrameLayout frEmptyData = ViewBindings.findChildViewById(rootView, id);
      if (frEmptyData == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.indicator_loading;
      AVLoadingIndicatorView indicatorLoading = ViewBindings.findChildViewById(rootView, id);
      if (indicatorLoading == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_edit_mode;
      ImageView ivEditMode = ViewBindings.findChildViewById(rootView, id);
      if (ivEditMode == null) {
        break missingId;
      }

      id = R.id.iv_select_all;
      ImageView ivSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectAll == null) {
        break missingId;
      }

      id = R.id.iv_unlock;
      ImageView ivUnlock = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlock == null) {
        break missingId;
      }

      id = R.id.rv_vault;
      RecyclerView rvVault = ViewBindings.findChildViewById(rootView, id);
      if (rvVault == null) {
        break missingId;
      }

      id = R.id.subview_error;
      // Looked up as a plain View because it is converted into its own binding below instead of
      // being stored directly.
      View subviewError = ViewBindings.findChildViewById(rootView, id);
      if (subviewError == null) {
        break missingId;
      }
      // This runs before swipe_refresh, toolbar and tv_title are checked. Anything
      // ErrorViewBinding.bind throws therefore surfaces before a missing later view would be
      // reported.
      ErrorViewBinding binding_subviewError = ErrorViewBinding.bind(subviewError);

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Passes binding_subviewError into the constructor, not the raw subviewError view. The root
      // is cast to RelativeLayout only here, after every lookup has succeeded.
      return new ActivityVaultBinding((RelativeLayout) rootView, appBarLayout, bottomSheetActions,
          fabAdd, frBottomBanner, frEmptyData, fragmentContainer, indicatorLoading, ivDelete,
          ivEditMode, ivSelectAll, ivUnlock, rvVault, binding_subviewError, swipeRefresh, toolbar,
          tvTitle);
    }
    // Shared exit for all sixteen checks. getResourceName gives the package:type/entry form of
    // whichever id was last assigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
