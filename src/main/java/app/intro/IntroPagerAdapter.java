/*
 * Supplies the intro pager with three IntroPageFragment pages, each created for its own position.
 */
package app.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class IntroPagerAdapter extends FragmentPagerAdapter {
    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return IntroPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Must match the length of IntroPageFragment's arrays and the last index 2 that
        // GrantPermissionFragment checks.
        return 3;
    }
}
