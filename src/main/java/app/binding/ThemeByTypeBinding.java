/*
 * Binds a RelativeLayout screen holding a progress bar and a theme list. inflate builds the tree
 * from the layout resource and passes its root to bind, which looks up progress_bar and then
 * rv_themes. bind returns both in one holder, or throws naming the first of them that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ThemeByTypeBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView rvThemes;

    private ThemeByTypeBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar progressBar,
                               @NonNull RecyclerView rvThemes) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.rvThemes = rvThemes;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ThemeByTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // The inflater never attaches the view. When attachToParent is true the root is added with
        // addView instead, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.fragment_theme_by_type, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ThemeByTypeBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.progress_bar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.rv_themes;
            RecyclerView rvThemes = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvThemes == null) {
                break missingId;
            }

            return new ThemeByTypeBinding((RelativeLayout) rootView, progressBar, rvThemes);
        }
        // Only a break reaches this point, so id is R.id.progress_bar or R.id.rv_themes, whichever
        // lookup failed first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
