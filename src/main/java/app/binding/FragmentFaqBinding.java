/*
 * Wraps the fragment_faq layout: a toolbar, an expand icon and an expandable list. inflate creates
 * the views unattached, optionally adds them to parent, and hands the root to bind. bind resolves
 * three children by id and returns the binding only when every one is present. Otherwise it throws
 * a NullPointerException with the missing id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.storevn.applock.R;

import pokercc.android.expandablerecyclerview.ExpandableRecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentFaqBinding implements ViewBinding {
  /**
   * The root is a LinearLayoutCompat, so getRoot returns that type and bind casts the root to it.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView ivToolbarExpand;

  /**
   * Bound from the id rvFAQ, whose case differs from the field name; it is cast to
   * ExpandableRecyclerView from the pokercc library.
   */
  @NonNull
  public final ExpandableRecyclerView rvFaq;

  @NonNull
  public final Toolbar toolbar;

  private FragmentFaqBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView ivToolbarExpand, @NonNull ExpandableRecyclerView rvFaq,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.ivToolbarExpand = ivToolbarExpand;
    this.rvFaq = rvFaq;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself, which bind then casts.
    View root = inflater.inflate(R.layout.fragment_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaqBinding bind(@NonNull View rootView) {
    // id holds the first required view id that could not be found.
    int id;
    // Checks run as iv_toolbar_expand, rvFAQ, toolbar, and the first failure ends the block with
    // id left at that value.
    missingId: {
      id = R.id.iv_toolbar_expand;
      AppCompatImageView ivToolbarExpand = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivToolbarExpand == null) {
        break missingId;
      }

      id = R.id.rvFAQ;
      ExpandableRecyclerView rvFaq = (ExpandableRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvFaq == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All three views were found, so no field is null.
      return new FragmentFaqBinding((LinearLayoutCompat) rootView, ivToolbarExpand, rvFaq, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
