/*
 * Feeds a FragmentStatePagerAdapter with a fixed list of ThemePickerFragment pages and titles
 * matched by index. The list is updated with the instances the pager actually shows, so
 * notifyFragmentSelected and setFragmentUserVisible reach the visible pages.
 */
package app.theme;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import common.CollectionUtils;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

  private final List<ThemePickerFragment> fragments;
  private final List<String> titles;

  public TabPagerAdapter(
      FragmentManager fm, int behavior, List<ThemePickerFragment> fragments, List<String> titles) {
    super(fm, behavior);
    this.fragments = fragments;
    this.titles = titles;
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // titles needs at least as many entries as fragments, because getCount counts only fragments.
    return titles.get(position);
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  // After the activity is recreated the pager shows fragments restored by the fragment manager,
  // not the ones in the list, so the list is pointed at the instance actually shown.
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Object fragment = super.instantiateItem(container, position);
    if (fragment instanceof ThemePickerFragment && position < fragments.size()) {
      fragments.set(position, (ThemePickerFragment) fragment);
    }
    return fragment;
  }

  public void notifyFragmentSelected(int position) {
    if (!CollectionUtils.isEmpty(fragments) && position < fragments.size()) {
      if (fragments.get(position) != null) {
        fragments.get(position).onDeleteClicked();
      }
    }
  }

  /**
   * The flag is passed on to setSelectionMode. Positions at or past the list size and null entries
   * are ignored.
   */
  public void setFragmentUserVisible(int position, boolean userVisible) {
    if (position < fragments.size()) {
      if (fragments.get(position) != null) {
        fragments.get(position).setSelectionMode(userVisible);
      }
    }
  }
}
