/*
 * Supplies a two-page ViewPager with an all-apps list and a locked-apps list, both
 * LockAppsFragment instances. The page titles come from string resources, loaded once in the
 * constructor. Pages are created lazily by the two getters, which getItem, search and outside
 * callers all share. instantiateItem keeps those cached references pointing at the fragments the
 * manager actually attaches, so search reaches the lists on screen.
 */
package app.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.storevn.applock.R;

import java.util.ArrayList;
import java.util.List;

import app.applist.LockAppsFragment;

public class AppsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The index matches the page position: 0 holds the all-apps title and 1 the locked-apps title.
     */
    private List<String> titles = new ArrayList<>();
    private LockAppsFragment allAppsFragment, lockedAppsFragment;

    public AppsPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        titles.add(context.getString(R.string.lbl_all_apps));
        titles.add(context.getString(R.string.lbl_locked_apps));
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two titles and the two cases in getItem.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only positions 0 and 1 exist; any other index makes the list throw.
        return titles.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return getAllAppsFragment();

            case 1:
                return getLockedAppsFragment();

            default:
                return new Fragment();
        }
    }

    // After the activity is recreated the pager shows the fragments the fragment manager restored,
    // not new ones from getItem, so the cached references are pointed at the instances shown.
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof LockAppsFragment) {
            // Only positions 0 and 1 are cached; for any other position the fragment is returned
            // but nothing is stored.
            if (position == 0) {
                allAppsFragment = (LockAppsFragment) fragment;
            } else if (position == 1) {
                lockedAppsFragment = (LockAppsFragment) fragment;
            }
        }
        return fragment;
    }

    public LockAppsFragment getAllAppsFragment() {
        if (allAppsFragment == null) {
            // Page 0 is built with false and page 1 with true. Each getter is the only place its
            // fragment is created, so repeated calls return the same instance.
            allAppsFragment = LockAppsFragment.newInstance(false);
        }
        return allAppsFragment;
    }

    public LockAppsFragment getLockedAppsFragment() {
        if (lockedAppsFragment == null) {
            lockedAppsFragment = LockAppsFragment.newInstance(true);
        }
        return lockedAppsFragment;
    }

    public void search(String query, int currentItem) {
        // Position 0 goes to the all-apps list; every other value, including negative ones, goes
        // to the locked list.
        if (currentItem == 0) {
            getAllAppsFragment().searchApps(query);
        } else {
            getLockedAppsFragment().searchApps(query);
        }
    }

}
