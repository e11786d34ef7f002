/*
 * Gives typed access to the views of the item_faq_question layout. inflate builds the layout and
 * hands its root to bind, which looks up the arrow image, the FrameLayout with ID ivParentFlag and
 * the question text, then stores them with the root in a new instance whose final fields stay
 * fixed. A missing child makes bind throw instead of returning a partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;

public final class FaqQuestionItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final FrameLayout parentFlagLayout;

  @NonNull
  public final TextView questionText;

  private FaqQuestionItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView arrowImage,
      @NonNull FrameLayout parentFlagLayout, @NonNull TextView questionText) {
    this.rootView = rootView;
    this.arrowImage = arrowImage;
    this.parentFlagLayout = parentFlagLayout;
    this.questionText = questionText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaqQuestionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's own root, which bind needs, while parent still
    // supplies its layout params; attaching is a separate step. When attachToParent is true,
    // parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.item_faq_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaqQuestionItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Each break leaves id at the ID just tried, which the code after this block names in the
    // error.
    missingId: {
      id = R.id.arrow_image;
      ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.ivParentFlag;
      FrameLayout parentFlagLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentFlagLayout == null) {
        break missingId;
      }

      id = R.id.tv_question;
      TextView questionText = ViewBindings.findChildViewById(rootView, id);
      if (questionText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a RelativeLayout, and is
      // reached only after all three children were found.
      return new FaqQuestionItemBinding((RelativeLayout) rootView, arrowImage, parentFlagLayout,
          questionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
