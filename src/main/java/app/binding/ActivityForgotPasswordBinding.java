/*
 * Wraps the activity_forgot_password layout and gives typed access to three required views below
 * its RelativeLayout root: a FrameLayout container, a Toolbar, and an included view wrapped in its
 * own SetupQuestionsBinding. Both inflate overloads build the view tree and hand its root to bind.
 * bind looks up each id in a fixed order and either returns a complete instance through the
 * private constructor or throws a NullPointerException naming the first id it could not find.
 * Every field of a returned instance is therefore non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;

public final class ActivityForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final SetupQuestionsBinding viewConfirmSecurityQuestion;

  private ActivityForgotPasswordBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull Toolbar toolbar,
      @NonNull SetupQuestionsBinding viewConfirmSecurityQuestion) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
    this.viewConfirmSecurityQuestion = viewConfirmSecurityQuestion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes the call return the new root rather than parent,
    // so bind always receives the layout's own root; attaching is done by hand below, and a true
    // flag needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_confirm_security_question;
      View viewConfirmSecurityQuestion = ViewBindings.findChildViewById(rootView, id);
      if (viewConfirmSecurityQuestion == null) {
        break missingId;
      }
      // The included view's root is passed on to SetupQuestionsBinding.bind, and the field stores
      // that nested binding rather than the bare view.
      SetupQuestionsBinding binding_viewConfirmSecurityQuestion = SetupQuestionsBinding.bind(viewConfirmSecurityQuestion);

      return new ActivityForgotPasswordBinding((RelativeLayout) rootView, fragmentContainer,
          toolbar, binding_viewConfirmSecurityQuestion);
    }
    // Reached only through a break, with id still holding the last lookup tried; if both
    // fragment_container and toolbar are absent, the message names fragment_container because it
    // is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
