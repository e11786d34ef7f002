/*
 * Binds a RelativeLayout screen that holds just a bottom banner frame and a fragment container
 * frame. inflate creates the tree and delegates to bind, which checks both ids in order. bind then
 * either returns a holder of the cast root and the two frames, or throws naming the first id that
 * is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OnlyFragmentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout frBottomBanner;

    @NonNull
    public final FrameLayout fragmentContainer;

    private OnlyFragmentBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout frBottomBanner,
                                @NonNull FrameLayout fragmentContainer) {
        this.rootView = rootView;
        this.frBottomBanner = frBottomBanner;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnlyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OnlyFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // attachToParent is not passed to the inflater; the view is added separately below. This
        // way bind always receives the inflated layout root itself, rather than the parent that
        // LayoutInflater returns when it attaches.
        View root = inflater.inflate(R.layout.activity_only_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnlyFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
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

            // The cast assumes the layout's root is a RelativeLayout. Any other root type makes
            // bind fail here with ClassCastException, after both children were already found.
            return new OnlyFragmentBinding((RelativeLayout) rootView, frBottomBanner, fragmentContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
