/*
 * Binds an app selection screen whose LinearLayout root holds a done button, a search field with a
 * clear icon, a loading block and an app list. inflate, offered only in its three-argument form,
 * creates the tree from the layout resource and calls bind. bind resolves the five children in
 * order and returns them in one holder. If a child is missing, bind throws a NullPointerException
 * naming its id instead of returning.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SuggestLockAppsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatButton btnDone;

    @NonNull
    public final EditText etSearch;

    @NonNull
    public final AppCompatImageView ivClear;

    @NonNull
    public final LinearLayoutCompat llLoadingData;

    @NonNull
    public final RecyclerView rvApps;

    private SuggestLockAppsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnDone,
                                   @NonNull EditText etSearch, @NonNull AppCompatImageView ivClear,
                                   @NonNull LinearLayoutCompat llLoadingData, @NonNull RecyclerView rvApps) {
        this.rootView = rootView;
        this.btnDone = btnDone;
        this.etSearch = etSearch;
        this.ivClear = ivClear;
        this.llLoadingData = llLoadingData;
        this.rvApps = rvApps;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SuggestLockAppsBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is handed to the inflater only for layout params. Adding happens in the
        // branch below, so the inflated root, not the parent, reaches bind.
        View root = inflater.inflate(R.layout.fragment_suggest_lock_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SuggestLockAppsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btn_done;
            AppCompatButton btnDone = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDone == null) {
                break missingId;
            }

            id = R.id.et_search;
            EditText etSearch = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.iv_clear;
            AppCompatImageView ivClear = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivClear == null) {
                break missingId;
            }

            id = R.id.ll_loading_data;
            // llLoadingData is typed as LinearLayoutCompat while the root is a plain LinearLayout,
            // and each cast is checked separately. Each tag in the layout must therefore be the
            // listed class or a subclass of it.
            LinearLayoutCompat llLoadingData = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
            if (llLoadingData == null) {
                break missingId;
            }

            id = R.id.rv_apps;
            RecyclerView rvApps = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvApps == null) {
                break missingId;
            }

            // The root cast happens only after all five children are found. A root that is not a
            // LinearLayout therefore fails here with ClassCastException rather than earlier.
            return new SuggestLockAppsBinding((LinearLayout) rootView, btnDone, etSearch, ivClear,
                    llLoadingData, rvApps);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
