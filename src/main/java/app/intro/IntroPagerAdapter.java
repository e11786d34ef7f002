package app.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.d0_2;

public class IntroPagerAdapter extends d0_2 {
    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment o(int position) {
        return IntroPageFragment.newInstance(position);
    }

    @Override
    public int c() {
        return 3;
    }
}
