/*
 * Binds a setup screen whose RelativeLayout root holds two grant buttons, a next button, a shield
 * image and a description text. Only the three-argument inflate is offered, so callers must give
 * the parent and say whether to attach. inflate creates the tree and hands it to bind. bind finds
 * the five children in a fixed order and either returns them in one holder or throws naming the
 * first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SetupPermissionsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppCompatButton btnGrantOverlayPermission;

    @NonNull
    public final AppCompatButton btnGrantUsageDataAccessPermission;

    @NonNull
    public final AppCompatButton btnNext;

    @NonNull
    public final ImageView ivShield;

    @NonNull
    public final TextView tvDescription;

    private SetupPermissionsBinding(@NonNull RelativeLayout rootView,
                                    @NonNull AppCompatButton btnGrantOverlayPermission,
                                    @NonNull AppCompatButton btnGrantUsageDataAccessPermission,
                                    @NonNull AppCompatButton btnNext, @NonNull ImageView ivShield,
                                    @NonNull TextView tvDescription) {
        this.rootView = rootView;
        this.btnGrantOverlayPermission = btnGrantOverlayPermission;
        this.btnGrantUsageDataAccessPermission = btnGrantUsageDataAccessPermission;
        this.btnNext = btnNext;
        this.ivShield = ivShield;
        this.tvDescription = tvDescription;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * A null parent works only with attachToParent false, because the attach branch calls
     * parent.addView without a check. With a non-null parent and false, the parent only supplies
     * layout params, and adding the view is left to the caller.
     */
    @NonNull
    public static SetupPermissionsBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_setup_permissions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SetupPermissionsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btn_grant_overlay_permission;
            // Each found view is cast to the class expected here. A plain Button carrying this id
            // is not an AppCompatButton, so it would throw ClassCastException rather than the
            // missing-id error.
            AppCompatButton btnGrantOverlayPermission = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
            if (btnGrantOverlayPermission == null) {
                break missingId;
            }

            id = R.id.btn_grant_usage_data_access_permission;
            AppCompatButton btnGrantUsageDataAccessPermission = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
            if (btnGrantUsageDataAccessPermission == null) {
                break missingId;
            }

            id = R.id.btn_next;
            AppCompatButton btnNext = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.iv_shield;
            ImageView ivShield = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivShield == null) {
                break missingId;
            }

            id = R.id.tv_description;
            TextView tvDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDescription == null) {
                break missingId;
            }

            return new SetupPermissionsBinding((RelativeLayout) rootView, btnGrantOverlayPermission,
                    btnGrantUsageDataAccessPermission, btnNext, ivShield, tvDescription);
        }
        // id still holds the value from the failed lookup. For example, it is R.id.btn_next when
        // only btn_next is absent, and getResourceName turns that into the id/btn_next name used
        // in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
