/*
 * Wraps the item_private_notification layout, a CardView row with an app icon and four text
 * labels: title, text, timestamp and count. inflate creates the row without attaching it,
 * optionally adds it to parent, and passes the root to bind. bind finds the five children by id in
 * order and either returns a binding holding them all or throws with the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemPrivateNotificationBinding implements ViewBinding {
  /**
   * Root CardView, returned by getRoot; bind casts the given root to CardView, so any other class
   * throws ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivAppIcon;

  /**
   * A plain TextView; this class only holds the reference and never sets its text.
   */
  @NonNull
  public final TextView tvNotificationCount;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final TextView tvTimestamp;

  @NonNull
  public final TextView tvTitle;

  private ItemPrivateNotificationBinding(@NonNull CardView rootView, @NonNull ImageView ivAppIcon,
      @NonNull TextView tvNotificationCount, @NonNull TextView tvText,
      @NonNull TextView tvTimestamp, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivAppIcon = ivAppIcon;
    this.tvNotificationCount = tvNotificationCount;
    this.tvText = tvText;
    this.tvTimestamp = tvTimestamp;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPrivateNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the CardView root comes back rather than parent; a caller binding a
    // list row can pass attachToParent false and leave attaching to the list.
    View root = inflater.inflate(R.layout.item_private_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPrivateNotificationBinding bind(@NonNull View rootView) {
    // id holds the first required view id that could not be found.
    int id;
    // The order iv_app_icon, tv_notification_count, tv_text, tv_timestamp, tv_title decides which
    // id is reported when more than one is absent.
    missingId: {
      id = R.id.iv_app_icon;
      ImageView ivAppIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.tv_notification_count;
      TextView tvNotificationCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationCount == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.tv_timestamp;
      TextView tvTimestamp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All five children are non-null at this point.
      return new ItemPrivateNotificationBinding((CardView) rootView, ivAppIcon, tvNotificationCount,
          tvText, tvTimestamp, tvTitle);
    }
    // Builds the message from the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
