/*
 * Binds the private-folder detail fragment layout. It covers the app bar and toolbar with a title,
 * a swipe-refresh list, a loading indicator, an empty-state view, a bottom action row of image
 * views and a nested floating-button binding. inflate inflates fragment_private_folder_detail and
 * passes the root to bind, which resolves each child in order and stops at the first absent id.
 * The floating-button area is not stored as a view but wrapped in its own FabMenuBinding. Only the
 * three-argument inflate exists, so callers always state a parent (null allowed) and an attach
 * flag.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.storevn.applock.R;
import com.studio.vault.ui.custom.EmptyDataView;
import com.wang.avi.AVLoadingIndicatorView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PrivateFolderDetailBinding implements ViewBinding {
  /**
   * bind casts the passed view to RelativeLayout, so the layout's root element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout bottomSheetActions;

  @NonNull
  public final EmptyDataView emptyDataView;

  @NonNull
  public final AVLoadingIndicatorView indicatorLoading;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivEditMode;

  @NonNull
  public final AppCompatImageView ivMoreMenu;

  @NonNull
  public final ImageView ivSelectAll;

  @NonNull
  public final ImageView ivUnlock;

  /**
   * Holds the nested binding created from the view under layout_float_button rather than that view
   * itself.
   */
  @NonNull
  public final FabMenuBinding layoutFloatButton;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvTitle;

  private PrivateFolderDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout bottomSheetActions,
      @NonNull EmptyDataView emptyDataView, @NonNull AVLoadingIndicatorView indicatorLoading,
      @NonNull ImageView ivDelete, @NonNull ImageView ivEditMode,
      @NonNull AppCompatImageView ivMoreMenu, @NonNull ImageView ivSelectAll,
      @NonNull ImageView ivUnlock, @NonNull FabMenuBinding layoutFloatButton,
      @NonNull RecyclerView rvItems, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull Toolbar toolbar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomSheetActions = bottomSheetActions;
    this.emptyDataView = emptyDataView;
    this.indicatorLoading = indicatorLoading;
    this.ivDelete = ivDelete;
    this.ivEditMode = ivEditMode;
    this.ivMoreMenu = ivMoreMenu;
    this.ivSelectAll = ivSelectAll;
    this.ivUnlock = ivUnlock;
    this.layoutFloatButton = layoutFloatButton;
    this.rvItems = rvItems;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivateFolderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater derive layout params from the
    // parent without adding the view, so the returned root is the layout's own element. Attaching
    // happens next, only on request, and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_private_folder_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivateFolderDetailBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_actions;
      LinearLayout bottomSheetActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetActions == null) {
        break missingId;
      }

      id = R.id.empty_data_view;
      EmptyDataView emptyDataView = (EmptyDataView) ViewBindings.findChildViewById(rootView, id);
      if (emptyDataView == null) {
        break missingId;
      }

      id = R.id.indicator_loading;
      // The cast requires the layout to declare AVLoadingIndicatorView or a subclass under
      // indicator_loading; any other class fails with ClassCastException.
      AVLoadingIndicatorView indicatorLoading = (AVLoadingIndicatorView) ViewBindings.findChildViewById(rootView, id);
      if (indicatorLoading == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_edit_mode;
      ImageView ivEditMode = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivEditMode == null) {
        break missingId;
      }

      id = R.id.iv_more_menu;
      AppCompatImageView ivMoreMenu = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMoreMenu == null) {
        break missingId;
      }

      id = R.id.iv_select_all;
      ImageView ivSelectAll = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSelectAll == null) {
        break missingId;
      }

      id = R.id.iv_unlock;
      ImageView ivUnlock = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivUnlock == null) {
        break missingId;
      }

      id = R.id.layout_float_button;
      // Looked up without a cast because it is passed to another binding rather than stored
      // directly.
      View layoutFloatButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutFloatButton == null) {
        break missingId;
      }
      // Runs FabMenuBinding.bind in the middle of the sequence, so anything it throws surfaces
      // before rv_items and the views after it are checked.
      FabMenuBinding binding_layoutFloatButton = FabMenuBinding.bind(layoutFloatButton);

      id = R.id.rv_items;
      RecyclerView rvItems = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The RelativeLayout cast of the root occurs only here, after every child, including the
      // nested binding, has resolved.
      return new PrivateFolderDetailBinding((RelativeLayout) rootView, appBarLayout,
          bottomSheetActions, emptyDataView, indicatorLoading, ivDelete, ivEditMode, ivMoreMenu,
          ivSelectAll, ivUnlock, binding_layoutFloatButton, rvItems, swipeRefreshLayout, toolbar,
          tvTitle);
    }
    // Example: with app_bar_layout and bottom_sheet_actions present but empty_data_view missing,
    // id is R.id.empty_data_view when the break fires, and that entry's name is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
