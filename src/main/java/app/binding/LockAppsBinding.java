/*
 * Gives typed access to the lock-apps screen's toolbar, search view, two tab labels, view pager,
 * banner frame, intruder-warning icon and VIP layout. Callers either inflate the layout through
 * one of the inflate overloads, which end in bind, or pass an existing tree to bind directly. bind
 * resolves the children in a fixed order and throws on the first absent one, so a constructed
 * instance holds no null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the eight required views of activity_lock_apps. getRoot() returns the LinearLayout passed to
 * bind.
 */
public final class LockAppsBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot(), which narrows the return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final AppCompatImageView ivIntruderWarning;

  @NonNull
  public final LinearLayout updateVipLayout;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tabAllApps;

  @NonNull
  public final TextView tabLockedApps;

  @NonNull
  public final ViewPager viewPager;

  private LockAppsBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout bannerContainer,
      @NonNull AppCompatImageView ivIntruderWarning, @NonNull LinearLayout updateVipLayout,
      @NonNull SearchView searchView, @NonNull Toolbar toolbar, @NonNull TextView tabAllApps,
      @NonNull TextView tabLockedApps, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.ivIntruderWarning = ivIntruderWarning;
    this.updateVipLayout = updateVipLayout;
    this.searchView = searchView;
    this.toolbar = toolbar;
    this.tabAllApps = tabAllApps;
    this.tabLockedApps = tabLockedApps;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LockAppsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LockAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent, and bind receives that root. The parent only supplies layout params. If
    // attachToParent is true with a null parent, parent.addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_lock_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LockAppsBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.fr_bottom_banner;
      FrameLayout bannerContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.iv_intruder_warning;
      AppCompatImageView ivIntruderWarning = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivIntruderWarning == null) {
        break missingId;
      }

      id = R.id.ll_update_vip;
      LinearLayout updateVipLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (updateVipLayout == null) {
        break missingId;
      }

      id = R.id.search_view;
      SearchView searchView = (SearchView) ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_tab_all_apps;
      TextView tabAllApps = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tabAllApps == null) {
        break missingId;
      }

      id = R.id.tv_tab_locked_apps;
      TextView tabLockedApps = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tabLockedApps == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root cast runs only after every lookup succeeds, so a missing child is reported before
      // a wrong root type would raise ClassCastException.
      return new LockAppsBinding((LinearLayout) rootView, bannerContainer, ivIntruderWarning,
          updateVipLayout, searchView, toolbar, tabAllApps, tabLockedApps, viewPager);
    }
    // getResourceName yields a package:type/entry name. For example, if the all-apps tab is found
    // but tv_tab_locked_apps is not, the message ends with id/tv_tab_locked_apps.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
