/*
 * Gives typed access to the main screen. It exposes five buttons, a frame and text view named for
 * a notification count, splash and fake-progress layouts, a fragment container, a background
 * image, a bottom banner frame and a plain View under dot_center_h. inflate inflates activity_main
 * and hands the result to bind. bind checks each child in a fixed order and constructs the binding
 * only once all are found. The fields are final and assigned once in the private constructor, so
 * the references stay fixed for the binding's lifetime.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the thirteen required views of activity_main. getRoot() returns the FrameLayout passed to bind,
 * and the root must be of that type.
 */
public final class MainBinding implements ViewBinding {
  /**
   * Private and exposed only via getRoot(), whose covariant return type lets callers use
   * FrameLayout methods without casting.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnLockApps;

  @NonNull
  public final Button btnPrivatePhoto;

  @NonNull
  public final Button btnPrivateVideo;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final Button btnThemes;

  /**
   * Typed as plain View because bind takes it without a cast, so any view class under dot_center_h
   * satisfies the check.
   */
  @NonNull
  public final View dotCenterH;

  @NonNull
  public final FrameLayout bottomBanner;

  @NonNull
  public final FrameLayout notificationCountLayout;

  @NonNull
  public final FrameLayout splashLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView ivBgWave;

  @NonNull
  public final LinearLayout fakeProgressLayout;

  @NonNull
  public final TextView tvNotificationCount;

  private MainBinding(@NonNull FrameLayout rootView, @NonNull Button btnLockApps,
      @NonNull Button btnPrivatePhoto, @NonNull Button btnPrivateVideo, @NonNull Button btnSettings,
      @NonNull Button btnThemes, @NonNull View dotCenterH, @NonNull FrameLayout bottomBanner,
      @NonNull FrameLayout notificationCountLayout, @NonNull FrameLayout splashLayout,
      @NonNull FrameLayout fragmentContainer, @NonNull ImageView ivBgWave,
      @NonNull LinearLayout fakeProgressLayout, @NonNull TextView tvNotificationCount) {
    this.rootView = rootView;
    this.btnLockApps = btnLockApps;
    this.btnPrivatePhoto = btnPrivatePhoto;
    this.btnPrivateVideo = btnPrivateVideo;
    this.btnSettings = btnSettings;
    this.btnThemes = btnThemes;
    this.dotCenterH = dotCenterH;
    this.bottomBanner = bottomBanner;
    this.notificationCountLayout = notificationCountLayout;
    this.splashLayout = splashLayout;
    this.fragmentContainer = fragmentContainer;
    this.ivBgWave = ivBgWave;
    this.fakeProgressLayout = fakeProgressLayout;
    this.tvNotificationCount = tvNotificationCount;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent or attachment; the returned root has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches directly. When attachToParent is true, parent must be non-null, or
    // parent.addView throws NullPointerException before bind runs.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is given the inflated root itself, so the FrameLayout cast in bind applies to
    // activity_main's root element.
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.btn_lock_apps;
      Button btnLockApps = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnLockApps == null) {
        break missingId;
      }

      id = R.id.btn_private_photo;
      Button btnPrivatePhoto = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnPrivatePhoto == null) {
        break missingId;
      }

      id = R.id.btn_private_video;
      Button btnPrivateVideo = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnPrivateVideo == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      Button btnSettings = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_themes;
      Button btnThemes = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnThemes == null) {
        break missingId;
      }

      id = R.id.dot_center_h;
      // Unlike the other lookups there is no cast here, so only the view's presence is checked.
      View dotCenterH = ViewBindings.findChildViewById(rootView, id);
      if (dotCenterH == null) {
        break missingId;
      }

      id = R.id.fr_bottom_banner;
      FrameLayout bottomBanner = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomBanner == null) {
        break missingId;
      }

      id = R.id.fr_notification_count;
      FrameLayout notificationCountLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (notificationCountLayout == null) {
        break missingId;
      }

      id = R.id.fr_splash;
      FrameLayout splashLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (splashLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.iv_bg_wave;
      ImageView ivBgWave = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBgWave == null) {
        break missingId;
      }

      id = R.id.ll_fake_progress;
      LinearLayout fakeProgressLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (fakeProgressLayout == null) {
        break missingId;
      }

      id = R.id.tv_notification_count;
      TextView tvNotificationCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationCount == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The root cast happens here, last, so a
      // wrong root type surfaces as ClassCastException only after the children pass.
      return new MainBinding((FrameLayout) rootView, btnLockApps, btnPrivatePhoto, btnPrivateVideo,
          btnSettings, btnThemes, dotCenterH, bottomBanner, notificationCountLayout, splashLayout,
          fragmentContainer, ivBgWave, fakeProgressLayout, tvNotificationCount);
    }
    // Example: if btn_settings is absent, the three earlier buttons pass and id is left at
    // R.id.btn_settings. The message then ends with id/btn_settings, and the later views are not
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
