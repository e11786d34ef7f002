/*
 * Gives typed access to the views of the activity_setup layout: a progress LinearLayout, a
 * StepperIndicator and a NoneSwipeViewPager under a RelativeLayout root. inflate builds the
 * layout, optionally attaches it, and hands its root to bind, which looks up the three children in
 * that order and stores them in a new instance; a missing one makes bind throw with its resource
 * name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;
import com.studio.vault.ui.custom.NoneSwipeViewPager;
import com.studio.vault.ui.custom.StepperIndicator;

public final class SetupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout llProgress;

  @NonNull
  public final StepperIndicator stepView;

  @NonNull
  public final NoneSwipeViewPager viewPager;

  private SetupBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout llProgress,
      @NonNull StepperIndicator stepView, @NonNull NoneSwipeViewPager viewPager) {
    this.rootView = rootView;
    this.llProgress = llProgress;
    this.stepView = stepView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so bind gets the layout root; if attachToParent is true, parent must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.activity_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Each break leaves id at the ID just tried, so the error after this block names the first
    // absent view.
    missingId: {
      id = R.id.ll_progress;
      LinearLayout llProgress = ViewBindings.findChildViewById(rootView, id);
      if (llProgress == null) {
        break missingId;
      }

      id = R.id.step_view;
      StepperIndicator stepView = ViewBindings.findChildViewById(rootView, id);
      if (stepView == null) {
        break missingId;
      }

      id = R.id.view_pager;
      NoneSwipeViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a RelativeLayout; it is
      // reached only once all three children were found.
      return new SetupBinding((RelativeLayout) rootView, llProgress, stepView, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
