/*
 * Binds the activity_recycle_bin screen, which has an app bar and toolbar, action icons for
 * delete, restore, select-all and more, a refreshable item list, a loading indicator, an
 * empty-data view, an error subview, a bottom tab row and a banner container. Both inflate
 * overloads end in bind, which looks up thirteen child IDs in a fixed order. One of those
 * children, subview_error, is wrapped in its own nested binding rather than kept as a bare View.
 * If any child is absent, bind throws and names the first missing ID; otherwise it returns an
 * object whose fields are all non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.storevn.applock.R;
import com.studio.vault.ui.custom.EmptyDataView;
import com.wang.avi.AVLoadingIndicatorView;

public final class RecycleBinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout bottomTabs;

  @NonNull
  public final EmptyDataView emptyAdView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final AVLoadingIndicatorView loadingIndicator;

  @NonNull
  public final AppCompatImageView deleteIcon;

  @NonNull
  public final AppCompatImageView moreMenuIcon;

  @NonNull
  public final AppCompatImageView restoreIcon;

  @NonNull
  public final AppCompatImageView selectAllIcon;

  @NonNull
  public final RecyclerView itemList;

  /**
   * This field is a binding object, not a View; its root view and children are reached through
   * that nested binding.
   */
  @NonNull
  public final ErrorViewBinding errorView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final Toolbar toolbar;

  private RecycleBinBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull LinearLayout bottomTabs, @NonNull EmptyDataView emptyAdView,
      @NonNull FrameLayout bannerContainer, @NonNull AVLoadingIndicatorView loadingIndicator,
      @NonNull AppCompatImageView deleteIcon, @NonNull AppCompatImageView moreMenuIcon,
      @NonNull AppCompatImageView restoreIcon, @NonNull AppCompatImageView selectAllIcon,
      @NonNull RecyclerView itemList, @NonNull ErrorViewBinding errorView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomTabs = bottomTabs;
    this.emptyAdView = emptyAdView;
    this.bannerContainer = bannerContainer;
    this.loadingIndicator = loadingIndicator;
    this.deleteIcon = deleteIcon;
    this.moreMenuIcon = moreMenuIcon;
    this.restoreIcon = restoreIcon;
    this.selectAllIcon = selectAllIcon;
    this.itemList = itemList;
    this.errorView = errorView;
    this.refreshLayout = refreshLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecycleBinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecycleBinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false, and attaching is done separately through addView. That step
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_recycle_bin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecycleBinBinding bind(@NonNull View rootView) {
    int id;
    // Each of the thirteen lookups writes its ID to id before searching and breaks on null. The
    // thrown message therefore reports only the earliest missing view in this order, even when
    // several are absent.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_tabs;
      LinearLayout bottomTabs = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabs == null) {
        break missingId;
      }

      id = R.id.empty_ad_view;
      EmptyDataView emptyAdView = ViewBindings.findChildViewById(rootView, id);
      if (emptyAdView == null) {
        break missingId;
      }

      id = R.id.fr_bottom_banner;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.indicator_loading;
      AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      AppCompatImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.iv_more_menu;
      AppCompatImageView moreMenuIcon = ViewBindings.findChildViewById(rootView, id);
      if (moreMenuIcon == null) {
        break missingId;
      }

      id = R.id.iv_restore;
      AppCompatImageView restoreIcon = ViewBindings.findChildViewById(rootView, id);
      if (restoreIcon == null) {
        break missingId;
      }

      id = R.id.iv_select_all;
      AppCompatImageView selectAllIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectAllIcon == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      // subview_error is found as a plain View and only then passed to ErrorViewBinding.bind. A
      // failure inside that call propagates as-is, because nothing here catches it. In that case
      // the message comes from the nested binding, and the swipe_refresh_layout and toolbar
      // lookups never run.
      id = R.id.subview_error;
      View subviewError = ViewBindings.findChildViewById(rootView, id);
      if (subviewError == null) {
        break missingId;
      }
      ErrorViewBinding errorView = ErrorViewBinding.bind(subviewError);

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only at this point, so a root of the wrong type throws
      // ClassCastException only after all thirteen children have been found.
      return new RecycleBinBinding((LinearLayout) rootView, appBarLayout, bottomTabs, emptyAdView,
          bannerContainer, loadingIndicator, deleteIcon, moreMenuIcon, restoreIcon, selectAllIcon,
          itemList, errorView, refreshLayout, toolbar);
    }
    // Only a break reaches this line, with id still holding the ID of the child that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
