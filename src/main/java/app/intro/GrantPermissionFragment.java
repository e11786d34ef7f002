/*
 * Runs a three-page intro pager. The next button moves forward one page at a time. The done
 * button, shown only on the last page, closes the screen, marks the intro completed and asks for
 * storage access. onViewCreated binds the views, which builds the pager and its indicator, and
 * then wires both buttons to onClick. A page-change listener set on the indicator keeps exactly
 * one of the two buttons visible, and onDestroyView clears the intro-active flag in AppPrefs.
 */
package app.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.mvp.BaseFragment;
import app.mvp.BasePresenter;
import prefs.AppPrefs;
import storage.StorageUtils;

import com.storevn.applock.R;
import com.studio.vault.ui.custom.CirclePageIndicator;

public class GrantPermissionFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private View nextButton;
    private View doneButton;

    /**
     * Static accessors let the anonymous page listener reach the button fields through the outer
     * instance.
     */
    static View getDoneButton(GrantPermissionFragment grantPermissionFragment) {
        return grantPermissionFragment.doneButton;
    }

    static View getNextButton(GrantPermissionFragment grantPermissionFragment) {
        return grantPermissionFragment.nextButton;
    }

    /**
     * Needs viewPager and indicator already bound, which is why bindViews calls it last.
     */
    private void setupPager() {
        IntroPagerAdapter adapter = new IntroPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Only the last page shows the done button.
            @Override
            public void onPageSelected(int position) {
                // Both buttons are hidden first, so that exactly one ends up visible whichever
                // branch runs.
                getDoneButton(GrantPermissionFragment.this).setVisibility(View.GONE);
                getNextButton(GrantPermissionFragment.this).setVisibility(View.GONE);
                // Index 2 is the last of the adapter's three pages. If the page count changes,
                // this check and the bound in goToNextPage must change with it.
                if (position == 2) {
                    getDoneButton(GrantPermissionFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getNextButton(GrantPermissionFragment.this).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vp_introduction);
        indicator = (com.studio.vault.ui.custom.CirclePageIndicator) view.findViewById(R.id.indicator_intro);
        nextButton = view.findViewById(R.id.btn_next_intro);
        doneButton = view.findViewById(R.id.btn_done_intro);
        // Starts in the first-page state, with next shown and done hidden.
        doneButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        setupPager();
    }

    /**
     * Arguments are an empty Bundle; the fragment reads nothing from them.
     */
    public static GrantPermissionFragment newInstance() {
        Bundle args = new Bundle();
        GrantPermissionFragment fragment = new GrantPermissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen has no presenter, so null is returned to the base class.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grant_sdcard_permission, container, false);
    }

    private void goToNextPage() {
        // Advances only below the last index: from item 1 it moves to 2, and at item 2 a click
        // does nothing.
        if (viewPager.getCurrentItem() < 2) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, including when the user leaves without pressing done, so
        // the intro-active flag is always cleared.
        AppPrefs.setIntroActive(context, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        nextButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from views other than the two buttons fall through without effect.
        if (id != R.id.btn_done_intro) {
            if (id == R.id.btn_next_intro) {
                goToNextPage();
            }
        } else {
            // Closes the intro first, then records completion, and only then starts the storage
            // access request on the base activity.
            getBaseActivity().onBackPressed();
            AppPrefs.setIntroCompleted(context, true);
            StorageUtils.requestStorageAccess(getBaseActivity());
        }
    }
}
