/*
 * Wraps the fragment_files_chooser layout: an app bar with a toolbar, a search field inside a
 * FrameLayout with search and clear icons, a more-menu icon, and a list under pull-to-refresh. It
 * also exposes an empty-state view, a loading indicator and a floating done button. inflate
 * creates the tree unattached, optionally adds it to parent, and calls bind. bind checks twelve
 * children by id in alphabetical order of their ids. It builds the binding only if all of them are
 * present; otherwise it throws with the first missing id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.storevn.applock.R;
import com.studio.vault.ui.custom.EmptyDataView;
import com.wang.avi.AVLoadingIndicatorView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentFilesChooserBinding implements ViewBinding {
  /**
   * The root LinearLayout is not itself looked up by id; bind only casts it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * EmptyDataView is a custom view class from the com.studio.vault package; bind casts the view
   * with id empty_data_view to it, so the layout must use that class or a subclass.
   */
  @NonNull
  public final EmptyDataView emptyDataView;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final FloatingActionButton floatButtonDone;

  /**
   * AVLoadingIndicatorView comes from the com.wang.avi library and is cast the same way as the
   * other fields.
   */
  @NonNull
  public final AVLoadingIndicatorView indicatorLoading;

  @NonNull
  public final AppCompatImageView ivClear;

  @NonNull
  public final AppCompatImageView ivMoreMenu;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final RecyclerView rvItems;

  /**
   * searchView is typed as a plain FrameLayout, so the id search_view must point to a FrameLayout
   * or a subclass, not to a search widget.
   */
  @NonNull
  public final FrameLayout searchView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  private FragmentFilesChooserBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull EmptyDataView emptyDataView,
      @NonNull EditText etSearch, @NonNull FloatingActionButton floatButtonDone,
      @NonNull AVLoadingIndicatorView indicatorLoading, @NonNull AppCompatImageView ivClear,
      @NonNull AppCompatImageView ivMoreMenu, @NonNull AppCompatImageView ivSearch,
      @NonNull RecyclerView rvItems, @NonNull FrameLayout searchView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.emptyDataView = emptyDataView;
    this.etSearch = etSearch;
    this.floatButtonDone = floatButtonDone;
    this.indicatorLoading = indicatorLoading;
    this.ivClear = ivClear;
    this.ivMoreMenu = ivMoreMenu;
    this.ivSearch = ivSearch;
    this.rvItems = rvItems;
    this.searchView = searchView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilesChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the layout root rather than parent.
    View root = inflater.inflate(R.layout.fragment_files_chooser, parent, false);
    // A true attachToParent with a null parent throws here before any binding is made.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilesChooserBinding bind(@NonNull View rootView) {
    // id holds the first required view id that could not be found.
    int id;
    // Twelve lookups run from app_bar_layout through toolbar; the first one missing ends the
    // block, so a layout lacking both iv_clear and toolbar reports only iv_clear.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.empty_data_view;
      EmptyDataView emptyDataView = (EmptyDataView) ViewBindings.findChildViewById(rootView, id);
      if (emptyDataView == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.float_button_done;
      FloatingActionButton floatButtonDone = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (floatButtonDone == null) {
        break missingId;
      }

      id = R.id.indicator_loading;
      AVLoadingIndicatorView indicatorLoading = (AVLoadingIndicatorView) ViewBindings.findChildViewById(rootView, id);
      if (indicatorLoading == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      AppCompatImageView ivClear = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_more_menu;
      AppCompatImageView ivMoreMenu = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMoreMenu == null) {
        break missingId;
      }

      id = R.id.iv_search;
      AppCompatImageView ivSearch = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      // A view found under search_view that is not a FrameLayout fails with ClassCastException
      // here, not with the missing-view message.
      id = R.id.search_view;
      FrameLayout searchView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // Uses the same swipe_refresh_layout id constant as the all-apps binding.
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

      // Reached only when all twelve lookups succeeded; the arguments follow the constructor's
      // parameter order.
      return new FragmentFilesChooserBinding((LinearLayout) rootView, appBarLayout, emptyDataView,
          etSearch, floatButtonDone, indicatorLoading, ivClear, ivMoreMenu, ivSearch, rvItems,
          searchView, swipeRefreshLayout, toolbar);
    }
    // getResourceName converts the id left by the failing step into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
