/*
 * Supplies the setup wizard's pages: four with FeatureFlags.featureEnabled, otherwise two. Each
 * page fragment is created lazily by its getter and cached in a field, and SetupActivity reaches
 * the permissions and last-page fragments through those getters. instantiateItem keeps those two
 * fields pointing at the fragments the pager actually displays.
 */
package com.studio.vault.ui.setup;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.attrs.FeatureFlags;

import app.setup.PasswordSetupFragment;
import app.setup.PermissionSetupFragment;
import app.setup.SecurityQuestionFragment;
import app.setup.AppSelectionFragment;

public class SetupPagerAdapter extends FragmentPagerAdapter {
    private PasswordSetupFragment welcomeFragment;
    private SecurityQuestionFragment lockTypeFragment;
    private PermissionSetupFragment permissionsFragment;
    private AppSelectionFragment doneFragment;

    SetupPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // SetupActivity's last-page check and the bound in its goToPage both depend on this count.
        if (FeatureFlags.featureEnabled) {
            return 4;
        }
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 map to the four cached getters. The pager asks only for positions below
        // getCount, so with the flag off only the first two are requested. Any other position gets
        // an empty Fragment.
        switch (position) {
            case 0:
                return getWelcomeFragment();
            case 1:
                return getLockTypeFragment();
            case 2:
                return getPermissionsFragment();
            case 3:
                return getDoneFragment();
        }
        return new Fragment();
    }

    // After the activity is recreated the pager shows the fragments the fragment manager restored,
    // not new ones from getItem, so the references the activity reaches are pointed at them.
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // These are the two fragments whose methods SetupActivity calls; the other two fields are
        // filled only through getItem.
        if (fragment instanceof PermissionSetupFragment) {
            permissionsFragment = (PermissionSetupFragment) fragment;
        } else if (fragment instanceof AppSelectionFragment) {
            doneFragment = (AppSelectionFragment) fragment;
        }
        return fragment;
    }


    public PasswordSetupFragment getWelcomeFragment() {
        if (welcomeFragment == null) {
            welcomeFragment = PasswordSetupFragment.newInstance();
        }
        return welcomeFragment;
    }

    public PermissionSetupFragment getPermissionsFragment() {
        // Never returns null. If page 2 has not been instantiated yet, a new fragment is created
        // and cached, and instantiateItem later replaces it with whichever instance the pager
        // shows.
        if (permissionsFragment == null) {
            permissionsFragment = PermissionSetupFragment.newInstance();
        }
        return permissionsFragment;
    }

    public SecurityQuestionFragment getLockTypeFragment() {
        if (lockTypeFragment == null) {
            lockTypeFragment = SecurityQuestionFragment.newInstance(false);
        }
        return lockTypeFragment;
    }

    public AppSelectionFragment getDoneFragment() {
        if (doneFragment == null) {
            doneFragment = AppSelectionFragment.newInstance();
        }
        return doneFragment;
    }

}
