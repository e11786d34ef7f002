/*
 * Binds the private folders screen: a RelativeLayout root with an app bar, a toolbar, an
 * empty-state view, an add button, banner and fragment frames, a loading indicator, a recycle-bin
 * icon, a folder list, a swipe-refresh wrapper and an error subview. inflate turns the layout
 * resource into a view tree and passes its root to bind. bind resolves eleven children one at a
 * time in a fixed order and builds the immutable holder through the private constructor. The
 * subview_error child is stored as an ErrorViewBinding, so its parts are reached through that
 * nested object. A missing child stops bind with an exception naming the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.storevn.applock.R;
import com.studio.vault.ui.custom.EmptyDataView;
import com.wang.avi.AVLoadingIndicatorView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PrivateFoldersBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final EmptyDataView emptyDataView;

    @NonNull
    public final FloatingActionButton fabAdd;

    @NonNull
    public final FrameLayout frBottomBanner;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final AVLoadingIndicatorView indicatorLoading;

    @NonNull
    public final ImageView ivRecycleBin;

    @NonNull
    public final RecyclerView rvFolders;

    /**
     * Holds the nested binding made from the subview_error child rather than the raw child view.
     */
    @NonNull
    public final ErrorViewBinding subviewError;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final Toolbar toolbar;

    /**
     * The twelve parameters are assigned one-to-one with no checks. Their non-null guarantee comes
     * from bind, which is the only caller because the constructor is private.
     */
    private PrivateFoldersBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBarLayout,
                                  @NonNull EmptyDataView emptyDataView, @NonNull FloatingActionButton fabAdd,
                                  @NonNull FrameLayout frBottomBanner, @NonNull FrameLayout fragmentContainer,
                                  @NonNull AVLoadingIndicatorView indicatorLoading,
                                  @NonNull ImageView ivRecycleBin, @NonNull RecyclerView rvFolders,
                                  @NonNull ErrorViewBinding subviewError,
                                  @NonNull SwipeRefreshLayout swipeRefresh, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.emptyDataView = emptyDataView;
        this.fabAdd = fabAdd;
        this.frBottomBanner = frBottomBanner;
        this.fragmentContainer = fragmentContainer;
        this.indicatorLoading = indicatorLoading;
        this.ivRecycleBin = ivRecycleBin;
        this.rvFolders = rvFolders;
        this.subviewError = subviewError;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PrivateFoldersBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrivateFoldersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_private_folders, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrivateFoldersBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the alphabetical order of the id names, and the first null ends the
        // block. For example, if both fab_add and toolbar are missing, the message names fab_add,
        // because id was last set there before the break.
        missingId: {
            id = R.id.app_bar_layout;
            AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.empty_data_view;
            EmptyDataView emptyDataView = (EmptyDataView) ViewBindings.findChildViewById(rootView, id);
            if (emptyDataView == null) {
                break missingId;
            }

            id = R.id.fab_add;
            FloatingActionButton fabAdd = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (fabAdd == null) {
                break missingId;
            }

            id = R.id.fr_bottom_banner;
            FrameLayout frBottomBanner = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frBottomBanner == null) {
                break missingId;
            }

            id = R.id.fragment_container;
            FrameLayout fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.indicator_loading;
            // If a view with this id is not an AVLoadingIndicatorView, this cast throws
            // ClassCastException, which escapes bind directly instead of producing the missing-id
            // message.
            AVLoadingIndicatorView indicatorLoading = (AVLoadingIndicatorView) ViewBindings.findChildViewById(rootView, id);
            if (indicatorLoading == null) {
                break missingId;
            }

            id = R.id.iv_recycle_bin;
            ImageView ivRecycleBin = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivRecycleBin == null) {
                break missingId;
            }

            id = R.id.rv_folders;
            RecyclerView rvFolders = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvFolders == null) {
                break missingId;
            }

            id = R.id.subview_error;
            View subviewError = ViewBindings.findChildViewById(rootView, id);
            if (subviewError == null) {
                break missingId;
            }
            // The nested bind runs only after the null check. A missing subview_error is therefore
            // reported by this class before ErrorViewBinding receives anything.
            ErrorViewBinding binding_subviewError = ErrorViewBinding.bind(subviewError);

            id = R.id.swipe_refresh;
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new PrivateFoldersBinding((RelativeLayout) rootView, appBarLayout, emptyDataView, fabAdd,
                    frBottomBanner, fragmentContainer, indicatorLoading, ivRecycleBin, rvFolders,
                    binding_subviewError, swipeRefresh, toolbar);
        }
        // getResourceName resolves the int id through the root's Resources. It needs id to be a
        // defined resource, and every value assigned above meets this because each comes from the
        // R.id class.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
