/*
 * Runs the first-run setup wizard as pages in a ViewPager, with a step indicator bound to the same
 * pager. Each page change is saved through SetupPrefs, and onCreate reopens that saved page, so a
 * restarted wizard resumes where it stopped. goToNextStep advances one page and requests the
 * consent form on every page except the last. On the last page, finishSetup logs the permission
 * and lock-type choices, marks setup complete and hands over to the main activity. Back steps to
 * the previous page unless LockStateObserver has reported that the default back action is allowed.
 */
package com.studio.vault.ui.setup;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.studio.vault.BaseApplication;

import prefs.AppPrefs;

import app.ads.AdManager;
import app.ads.ConsentManager;
import app.attrs.FeatureFlags;
import app.binding.SetupBinding;
import app.lock2.LockType;
import app.mvp.BaseActivity;
import app.mvp.BasePresenter;
import app.setup.SetupPrefs;
import app.util2.PermissionUtils;
import common.LockStateObserver;
import common.PermissionHelper;

import ads.config.EventTracker;

import com.google.android.ump.FormError;

public class SetupActivity extends BaseActivity {
    private SetupPagerAdapter pagerAdapter;
    private SetupBinding binding;
    /**
     * Set only through the LockStateObserver callback registered in onCreate. onBackPressed clears
     * it after use, so one report permits a single default back press.
     */
    private boolean allowBack = false;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return null;
    }

    /**
     * True on the last page: getCount is 4 with the feature flag (last index 3) and 2 without it
     * (last index 1).
     */
    private boolean isPermissionsStep() {
        if (FeatureFlags.featureEnabled) {
            return binding.viewPager.getCurrentItem() == 3;
        }
        return binding.viewPager.getCurrentItem() == 1;
    }


    public void goToNextStep() {
        if (isPermissionsStep()) {
            finishSetup();
            return;
        }
        // Shown on every advance except from the last page. Its result goes to onAuthResult, while
        // the page change below is requested right away.
        ConsentManager.getInstance(context).show(this, this::onAuthResult);
        if (binding.viewPager != null) {
            goToPage(binding.viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * formError is not inspected; whether ads load depends only on AdManager.canShowAds.
     */
    private void onAuthResult(FormError formError) {
        AdManager adManager = AdManager.getInstance();
        if (adManager.canShowAds()) {
            Application application = getApplication();
            int id = this.hashCode();
            BaseApplication.loadAds(application, id, null);
            showAdBanner(getBannerContainer());
        }
    }

    public void finishSetup() {
        if (PermissionHelper.hasOverlayPermission(context) && PermissionUtils.hasUsageAccess(context)) {
            EventTracker.logEvent("setup_permissions_granted");
        } else {
            // Only one missing permission is named. With overlay granted but no usage access this
            // logs setup_permissions_ignore_usage_data. Without overlay it logs
            // setup_permissions_ignore_overlay, whether or not usage access is granted.
            String perm = PermissionHelper.hasOverlayPermission(context) ? "usage_data" : "overlay";
            EventTracker.logEvent("setup_permissions_ignore_" + perm);
        }

        if (AppPrefs.getLockType(context) == LockType.PATTERN) {
            EventTracker.logEvent("setup_choose_lock_pattern");
        } else {
            EventTracker.logEvent("setup_choose_lock_pincode");
        }

        binding.llProgress.setVisibility(View.VISIBLE);
        // Both flags are written before the main activity starts, so StartupActivity's
        // isSetupCompleted check sends later launches to the main screen instead of setup.
        AppPrefs.setLockSetupPending(context, false);
        AppPrefs.setSetupCompleted(context, true);

        Intent mainIntent = new Intent(getHostContext(), getMainActivityClass());
        startActivity(mainIntent);
        finish();
    }


    private void setAllowBack(boolean allowBack) {
        this.allowBack = allowBack;
    }

    /**
     * Indexes at or past the adapter count are ignored, so goToNextStep cannot move past the last
     * page. Negative indexes are not checked here; onBackPressed only passes current-1 when
     * current is not 0.
     */
    private void goToPage(int pageIndex) {
        if (binding.viewPager != null && binding.viewPager.getAdapter() != null
                && pageIndex < binding.viewPager.getAdapter().getCount()) {
            binding.viewPager.setCurrentItem(pageIndex);
        }
    }

    @Override
    public void onBackPressed() {
        if (allowBack) {
            super.onBackPressed();
            allowBack = false;
            return;
        }
        // On page 0 with no allowance, control falls through to the default back behaviour below.
        if (binding.viewPager != null && binding.viewPager.getCurrentItem() != 0) {
            goToPage(binding.viewPager.getCurrentItem() - 1);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SetupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        pagerAdapter = new SetupPagerAdapter(getSupportFragmentManager());
        binding.viewPager.setAdapter(pagerAdapter);
        // There are at most four pages, so a limit of 4 keeps every page instantiated while the
        // user moves between them.
        binding.viewPager.setOffscreenPageLimit(4);
        binding.stepView.setViewPager(binding.viewPager);
        binding.stepView.setCurrentStep(0);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SetupPrefs.setInitStep(context, position);
                // Index 2 is the permissions page, and its buttons are refreshed each time that
                // page is selected.
                if (position == 2 && pagerAdapter.getPermissionsFragment() != null) {
                    pagerAdapter.getPermissionsFragment().updatePermissionButtons();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Restores the page saved by onPageSelected. StartupActivity stores 0 before it opens
        // setup from its welcome screen.
        int initPos = SetupPrefs.getInitStep(getHostContext());
        binding.viewPager.setCurrentItem(initPos);
        // Paired with unregister in onDestroy.
        LockStateObserver.register(this, this::setAllowBack);
        PermissionUtils.requestNotificationPermissionIfNeeded(this);
        if (ConsentManager.getInstance(this).isConsentRequired()) {
            ConsentManager.getInstance(this).requestConsent(this, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Index 3 exists only with the feature flag. Resuming on that page asks the last fragment
        // to re-check a pending permission.
        if (binding.viewPager.getCurrentItem() == 3) {
            if (pagerAdapter != null && pagerAdapter.getDoneFragment() != null) {
                pagerAdapter.getDoneFragment().checkPendingPermission();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LockStateObserver.unregister();
    }
}
