/*
 * Binds the drawer-based main screen layout. inflate builds the view tree from the layout resource
 * and hands it to bind, which looks up each required child by id and packs the results into one
 * immutable holder. The root view is cast to DrawerLayout and stored twice, as the private root
 * returned by getRoot and as the public drawerLayout field, so both refer to the same object. The
 * main_layout child is not kept as a plain view but is wrapped in its own LockAppsBinding. A
 * missing child makes bind throw, so callers get either a full binding or none.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainLockAppsBinding implements ViewBinding {
    @NonNull
    private final DrawerLayout rootView;

    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final FrameLayout frNavigationMenu;

    @NonNull
    public final FrameLayout frSplash;

    @NonNull
    public final LockAppsBinding mainLayout;

    @NonNull
    public final NavigationView navView;

    private MainLockAppsBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
                                @NonNull FrameLayout frNavigationMenu, @NonNull FrameLayout frSplash,
                                @NonNull LockAppsBinding mainLayout, @NonNull NavigationView navView) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.frNavigationMenu = frNavigationMenu;
        this.frSplash = frSplash;
        this.mainLayout = mainLayout;
        this.navView = navView;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainLockAppsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainLockAppsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root, and
        // attaching is left to the next step. With attachToParent true the parent must be
        // non-null, because addView is called on it without a check.
        View root = inflater.inflate(R.layout.activity_main_lock_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainLockAppsBinding bind(@NonNull View rootView) {
        DrawerLayout drawerLayout = (DrawerLayout) rootView;

        int id;
        // Each lookup stores its id in id before searching, so a break leaves id at the first view
        // that was not found. For example, if fr_navigation_menu is present but fr_splash is
        // absent, the break at the second check reports fr_splash and the later lookups never run.
        missingId: {
            id = R.id.fr_navigation_menu;
            FrameLayout frNavigationMenu = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frNavigationMenu == null) {
                break missingId;
            }

            id = R.id.fr_splash;
            FrameLayout frSplash = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frSplash == null) {
                break missingId;
            }

            id = R.id.main_layout;
            View mainLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }
            LockAppsBinding binding_mainLayout = LockAppsBinding.bind(mainLayout);

            id = R.id.nav_view;
            NavigationView navView = (NavigationView) ViewBindings.findChildViewById(rootView, id);
            if (navView == null) {
                break missingId;
            }

            return new MainLockAppsBinding((DrawerLayout) rootView, drawerLayout, frNavigationMenu, frSplash,
                    binding_mainLayout, navView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
