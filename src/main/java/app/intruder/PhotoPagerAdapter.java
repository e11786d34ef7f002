/*
 * Pager adapter that makes one PhotoPageFragment per path; it keeps the caller's list object, so
 * its count follows later changes to that list.
 */
package app.intruder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> paths;

    PhotoPagerAdapter(FragmentManager fm, int behavior, List<String> paths) {
        super(fm, behavior);
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return this.paths.size();
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoPageFragment.newInstance(position, this.paths.get(position));
    }
}
