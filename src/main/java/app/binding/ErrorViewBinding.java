/*
 * Wraps an already inflated error layout whose root is a LinearLayout, and resolves its error and
 * reload text views once so callers read fields instead of searching the tree. Only bind builds an
 * instance, and there is no inflate method, so the caller supplies the view.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ErrorViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView reloadText;

  private ErrorViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView errorText, @NonNull TextView reloadText) {
    this.rootView = rootView;
    this.container = container;
    this.errorText = errorText;
    this.reloadText = reloadText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorViewBinding bind(@NonNull View rootView) {
    // The root is cast before any lookup, so a root of another type fails with ClassCastException
    // before any child is checked. container and getRoot() then hold the same object.
    LinearLayout container = (LinearLayout) rootView;

    // Each required child view is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.tv_error;
      TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.tv_reload;
      TextView reloadText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (reloadText == null) {
        break missingId;
      }

      return new ErrorViewBinding((LinearLayout) rootView, container, errorText, reloadText);
    }
    // id still holds the identifier that failed. For example, if only the second lookup returned
    // null, id is R.id.tv_reload and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
