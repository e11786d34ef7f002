/*
 * Gives typed access to the two children of the item_faq_answer layout: a FrameLayout container
 * and the answer TextView. inflate builds the layout and hands it to bind. bind finds both
 * children and wraps them with the RelativeLayout root, or throws, naming the first ID it could
 * not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;

public final class FaqAnswerItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout parentFlagContainer;

  @NonNull
  public final TextView answerText;

  private FaqAnswerItemBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout parentFlagContainer, @NonNull TextView answerText) {
    this.rootView = rootView;
    this.parentFlagContainer = parentFlagContainer;
    this.answerText = answerText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaqAnswerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_faq_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaqAnswerItemBinding bind(@NonNull View rootView) {
    int id;
    // This binding exposes no public root field, so the block starts straight away with the child
    // lookups.
    missingId: {
      id = R.id.ivParentFlag;
      FrameLayout parentFlagContainer = ViewBindings.findChildViewById(rootView, id);
      if (parentFlagContainer == null) {
        break missingId;
      }

      id = R.id.tv_answer;
      TextView answerText = ViewBindings.findChildViewById(rootView, id);
      if (answerText == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups succeed, so a root of the wrong type
      // surfaces as ClassCastException only when both children exist.
      return new FaqAnswerItemBinding((RelativeLayout) rootView, parentFlagContainer, answerText);
    }
    // Reached only through a break, with id holding the ID of the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
