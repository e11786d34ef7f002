/*
 * Exposes the views of the activity_private_notification screen: a toolbar with a delete icon, a
 * pull-to-refresh list, an empty-state text and a bottom banner container. The one-argument
 * inflate delegates to the three-argument form, which inflates the layout and passes it to bind.
 * bind checks six child IDs in order and returns a fully populated object. If any ID is not found,
 * it throws, naming that ID.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;

public final class PrivateNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final AppCompatImageView deleteIcon;

  /**
   * The same LinearLayout as rootView, cast and stored by bind.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView emptyText;

  private PrivateNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull AppCompatImageView deleteIcon,
      @NonNull LinearLayout root, @NonNull RecyclerView itemList,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull Toolbar toolbar,
      @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.deleteIcon = deleteIcon;
    this.root = root;
    this.itemList = itemList;
    this.refreshLayout = refreshLayout;
    this.toolbar = toolbar;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivateNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivateNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false; when attachToParent is set, the view is added one line
    // later, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_private_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivateNotificationBinding bind(@NonNull View rootView) {
    int id;
    // The six lookups run in declaration order, and each one records its ID first. If both
    // iv_delete and rv_items are absent, for example, only iv_delete appears in the thrown
    // message.
    missingId: {
      id = R.id.fr_bottom_banner;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      AppCompatImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      // The cast sits between lookups, so a missing fr_bottom_banner or iv_delete is reported
      // before a root of the wrong type can raise ClassCastException.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.rv_items;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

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

      id = R.id.tv_empty_data;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      return new PrivateNotificationBinding((LinearLayout) rootView, bannerContainer, deleteIcon,
          root, itemList, refreshLayout, toolbar, emptyText);
    }
    // Converts the recorded ID to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
