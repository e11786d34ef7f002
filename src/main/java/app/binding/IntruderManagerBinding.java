/*
 * Wraps fragment_intruder_manager as typed fields. inflate builds the view tree and hands its root
 * to bind, which looks up the ten required child views in a fixed order and passes them, with the
 * root, to the private constructor. A binding is made only when every view was found, so its
 * fields are never null and callers need no checks. A missing view stops binding with a
 * NullPointerException that names it. getRoot returns the RelativeLayout at the top of the tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.storevn.applock.R;
import com.studio.vault.ui.custom.EmptyDataView;

/**
 * Views of fragment_intruder_manager: toolbar, the photo grid in a pull-to-refresh layout, the
 * full-screen pager, the empty view and the bottom bar (select all, delete, share, info).
 */
public final class IntruderManagerBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and handed out only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final EmptyDataView viewEmptyData;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final AppCompatImageView ivSelectAll;

  @NonNull
  public final AppCompatImageView ivDelete;

  @NonNull
  public final AppCompatImageView ivShare;

  @NonNull
  public final AppCompatImageView ivInfo;

  private IntruderManagerBinding(@NonNull RelativeLayout rootView, @NonNull Toolbar toolbar, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull RecyclerView recyclerView, @NonNull ViewPager viewPager, @NonNull EmptyDataView viewEmptyData, @NonNull LinearLayout bottomBar, @NonNull AppCompatImageView ivSelectAll, @NonNull AppCompatImageView ivDelete, @NonNull AppCompatImageView ivShare, @NonNull AppCompatImageView ivInfo) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.recyclerView = recyclerView;
    this.viewPager = viewPager;
    this.viewEmptyData = viewEmptyData;
    this.bottomBar = bottomBar;
    this.ivSelectAll = ivSelectAll;
    this.ivDelete = ivDelete;
    this.ivShare = ivShare;
    this.ivInfo = ivInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntruderManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies the root's layout params here; attaching is done below by hand, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_intruder_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree that contains these ids, whether it was inflated here or elsewhere.
   */
  @NonNull
  public static IntruderManagerBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Lookups run in field order, and each failure breaks out of this block past the return, with
    // id left at the view not found. If view_pager is missing, toolbar, swipe_refresh_layout and
    // recycler_view were found first, and the exception names view_pager.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.view_empty_data;
      EmptyDataView viewEmptyData = ViewBindings.findChildViewById(rootView, id);
      if (viewEmptyData == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.iv_select_all;
      AppCompatImageView ivSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectAll == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      AppCompatImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_share;
      AppCompatImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.iv_info;
      AppCompatImageView ivInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivInfo == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new IntruderManagerBinding((RelativeLayout) rootView, toolbar, swipeRefreshLayout, recyclerView, viewPager, viewEmptyData, bottomBar, ivSelectAll, ivDelete, ivShare, ivInfo);
    }
    // getResourceName gives the full name of the missing id, in package:type/entry form, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
