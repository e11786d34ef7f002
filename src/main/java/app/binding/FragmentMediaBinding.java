/*
 * Gives typed access to twelve required descendants of the fragment_media layout's RelativeLayout
 * root. Among them are an AppBarLayout, a Toolbar, a RecyclerView, a SwipeRefreshLayout, an
 * AVLoadingIndicatorView and an included view wrapped in ErrorViewBinding. inflate builds the tree
 * and always goes through bind, which checks each id in a fixed order. bind either returns a fully
 * populated instance or throws a NullPointerException naming the first id it did not find. Only
 * the three-argument inflate exists here, so callers must give a parent and say whether to attach.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.storevn.applock.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Instances come only from bind through the private constructor, so every public field is non-null
 * for the whole life of an instance.
 */
public final class FragmentMediaBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FloatingActionButton fabDone;

  @NonNull
  public final FrameLayout frEmptyData;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AVLoadingIndicatorView indicatorLoading;

  @NonNull
  public final AppCompatImageView ivBackGallery;

  @NonNull
  public final RelativeLayout rlToolbarGalleryFolder;

  @NonNull
  public final RecyclerView rvGallery;

  /**
   * Holds the nested binding that bind builds for the included view, not that view itself.
   */
  @NonNull
  public final ErrorViewBinding subviewError;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvGalleryFolder;

  private FragmentMediaBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull FloatingActionButton fabDone, @NonNull FrameLayout frEmptyData,
      @NonNull FrameLayout fragmentContainer, @NonNull AVLoadingIndicatorView indicatorLoading,
      @NonNull AppCompatImageView ivBackGallery, @NonNull RelativeLayout rlToolbarGalleryFolder,
      @NonNull RecyclerView rvGallery, @NonNull ErrorViewBinding subviewError,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull Toolbar toolbar,
      @NonNull TextView tvGalleryFolder) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.fabDone = fabDone;
    this.frEmptyData = frEmptyData;
    this.fragmentContainer = fragmentContainer;
    this.indicatorLoading = indicatorLoading;
    this.ivBackGallery = ivBackGallery;
    this.rlToolbarGalleryFolder = rlToolbarGalleryFolder;
    this.rvGallery = rvGallery;
    this.subviewError = subviewError;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.tvGalleryFolder = tvGalleryFolder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the new root rather than parent, so bind
    // receives the layout's own RelativeLayout; a true flag then adds it to parent, which must be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Every lookup sets id first, so a break jumps past the return to the throw below with id
    // still naming the view that failed.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.fab_done;
      FloatingActionButton fabDone = ViewBindings.findChildViewById(rootView, id);
      if (fabDone == null) {
        break missingId;
      }

      id = R.id.fr_empty_data;
      FrameLayout frEmptyData = ViewBindings.findChildViewById(rootView, id);
      if (frEmptyData == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.indicator_loading;
      // The assignment casts the found view to AVLoadingIndicatorView; a view with this id of
      // another class throws ClassCastException instead of reaching the null check.
      AVLoadingIndicatorView indicatorLoading = ViewBindings.findChildViewById(rootView, id);
      if (indicatorLoading == null) {
        break missingId;
      }

      id = R.id.iv_back_gallery;
      AppCompatImageView ivBackGallery = ViewBindings.findChildViewById(rootView, id);
      if (ivBackGallery == null) {
        break missingId;
      }

      id = R.id.rl_toolbar_gallery_folder;
      RelativeLayout rlToolbarGalleryFolder = ViewBindings.findChildViewById(rootView, id);
      if (rlToolbarGalleryFolder == null) {
        break missingId;
      }

      id = R.id.rv_gallery;
      RecyclerView rvGallery = ViewBindings.findChildViewById(rootView, id);
      if (rvGallery == null) {
        break missingId;
      }

      id = R.id.subview_error;
      // Fetched as a plain View because its children are typed through a nested binding, built in
      // the next step.
      View subviewError = ViewBindings.findChildViewById(rootView, id);
      if (subviewError == null) {
        break missingId;
      }
      // ErrorViewBinding.bind runs before the remaining checks, so if swipe_refresh_layout,
      // toolbar or tv_gallery_folder is absent, this nested binding has already been built and is
      // dropped when the exception is thrown.
      ErrorViewBinding binding_subviewError = ErrorViewBinding.bind(subviewError);

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_gallery_folder;
      TextView tvGalleryFolder = ViewBindings.findChildViewById(rootView, id);
      if (tvGalleryFolder == null) {
        break missingId;
      }

      // The root cast needs a RelativeLayout, and the arguments must follow the constructor's
      // order; swapping two of the same type, such as frEmptyData and fragmentContainer, would
      // compile but bind the wrong views.
      return new FragmentMediaBinding((RelativeLayout) rootView, appBarLayout, fabDone,
          frEmptyData, fragmentContainer, indicatorLoading, ivBackGallery, rlToolbarGalleryFolder,
          rvGallery, binding_subviewError, swipeRefreshLayout, toolbar, tvGalleryFolder);
    }
    // getResourceName turns the numeric id back into its package:type/name text for the message;
    // for example, if only the rv_gallery lookup failed, that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
