/*
 * Gives typed access to the views of the activity_startup layout, whose root is a FrameLayout: a
 * next button, an AutoLinkTextView for the privacy text, two welcome text views and the welcome
 * LinearLayout. inflate builds the layout, optionally attaches it, and hands its root to bind,
 * which looks up the five children in that order and stores them in a new instance. A missing
 * child makes bind throw with its resource name instead of returning a partial binding.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.auto.link.textview.AutoLinkTextView;
import com.storevn.applock.R;

public final class StartupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnNext;

  @NonNull
  public final AutoLinkTextView tvAgreePrivacyPolicy;

  @NonNull
  public final TextView tvWelcome;

  @NonNull
  public final TextView tvWelcomeDes;

  @NonNull
  public final LinearLayout welcomeView;

  private StartupBinding(@NonNull FrameLayout rootView, @NonNull AppCompatButton btnNext,
      @NonNull AutoLinkTextView tvAgreePrivacyPolicy, @NonNull TextView tvWelcome,
      @NonNull TextView tvWelcomeDes, @NonNull LinearLayout welcomeView) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.tvAgreePrivacyPolicy = tvAgreePrivacyPolicy;
    this.tvWelcome = tvWelcome;
    this.tvWelcomeDes = tvWelcomeDes;
    this.welcomeView = welcomeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, giving a detached hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with false so bind receives the layout root, not parent; attaching follows, and
    // then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_startup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartupBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Each break leaves id at the ID that was not found, which the code after this block turns
    // into a resource name for the message.
    missingId: {
      id = R.id.btn_next;
      AppCompatButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.tv_agree_privacy_policy;
      // The AutoLinkTextView type is checked by an implicit cast on assignment, so a plain
      // TextView with this ID would throw ClassCastException rather than be reported as missing.
      AutoLinkTextView tvAgreePrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreePrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_welcome;
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      id = R.id.tv_welcome_des;
      TextView tvWelcomeDes = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcomeDes == null) {
        break missingId;
      }

      id = R.id.welcome_view;
      LinearLayout welcomeView = ViewBindings.findChildViewById(rootView, id);
      if (welcomeView == null) {
        break missingId;
      }

      // Casting rootView to FrameLayout happens only after all five children were found, and fails
      // with ClassCastException for any other root type.
      return new StartupBinding((FrameLayout) rootView, btnNext, tvAgreePrivacyPolicy, tvWelcome,
          tvWelcomeDes, welcomeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
