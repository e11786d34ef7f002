/*
 * Binds a screen rooted in a LinearLayout with a banner frame, a done icon, a recycler list, a
 * toolbar and a description text. inflate builds the tree from the layout resource without
 * attaching it, optionally adds it to the parent, then calls bind. bind resolves five children by
 * id in a fixed order and passes them, with the cast root, to the private constructor. Any absent
 * child aborts with an exception naming that id, so no field is null once an instance exists.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MaskAppIconBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout frBottomBanner;

    @NonNull
    public final AppCompatImageView ivDone;

    @NonNull
    public final RecyclerView rvItems;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvDesChooseMaskAppIcon;

    private MaskAppIconBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frBottomBanner,
                               @NonNull AppCompatImageView ivDone, @NonNull RecyclerView rvItems,
                               @NonNull Toolbar toolbar, @NonNull TextView tvDesChooseMaskAppIcon) {
        this.rootView = rootView;
        this.frBottomBanner = frBottomBanner;
        this.ivDone = ivDone;
        this.rvItems = rvItems;
        this.toolbar = toolbar;
        this.tvDesChooseMaskAppIcon = tvDesChooseMaskAppIcon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MaskAppIconBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent given, the inflater has nothing to generate layout params from, so the
        // root's layout_ attributes in the XML are not applied until a caller adds the view
        // somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MaskAppIconBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_mask_app_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MaskAppIconBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.fr_bottom_banner;
            // findChildViewById searches only below rootView, through its children and their
            // descendants, so the root itself never matches. If a view is found with this id but
            // belongs to another class, the cast fails with ClassCastException instead of reaching
            // the missing-id path.
            FrameLayout frBottomBanner = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frBottomBanner == null) {
                break missingId;
            }

            id = R.id.iv_done;
            AppCompatImageView ivDone = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivDone == null) {
                break missingId;
            }

            id = R.id.rv_items;
            RecyclerView rvItems = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvItems == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tv_des_choose_mask_app_icon;
            TextView tvDesChooseMaskAppIcon = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDesChooseMaskAppIcon == null) {
                break missingId;
            }

            return new MaskAppIconBinding((LinearLayout) rootView, frBottomBanner, ivDone, rvItems, toolbar,
                    tvDesChooseMaskAppIcon);
        }
        // Reached only through a break. getResourceName turns the int id into a readable name of
        // the form package:id/entry, so a layout lacking rv_items produces a message ending in
        // id/rv_items.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
