/*
 * Hosts the main app-lock screen: a two-page pager with the all-apps list on page 0 and the
 * locked-apps list on page 1, tab labels that mirror the current page, a search field, an intruder
 * warning icon, an upgrade banner, and dialogs for enabling the lock and rating the app. Search
 * text flows through a debounced subject that filters both pages, while submit and page changes
 * filter the current page directly. Enabling writes the flag to AppPrefs and then either shows the
 * permission dialog or launches AppCheckService. onCreate must call setupLayout first, because
 * every later step reads binding.
 */
package com.studio.vault.ui.lock_apps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.storevn.applock.R;
import com.studio.vault.services.AppCheckService;
import com.studio.vault.ui.settings.SettingsActivity;

import ads.config.EventTracker;
import ads.config.RemoteAdConfig;

import app.billing.UserManager;
import app.binding.LockAppsBinding;
import app.ui.AppsPagerAdapter;
import app.ui.LoadCallback;
import app.ui.PermissionGrantDialog;
import app.ui.StoragePermissionTask;
import app.mvp.BaseActivity;
import app.mvp.BasePresenter;
import app.mvp.Host;
import prefs.AppPrefs;
import links.AppLinks;

import utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class LockAppsActivity extends BaseActivity<LoadCallback> implements Host, View.OnClickListener {

    protected LockAppsBinding binding;
    /**
     * Permission dialog created in onCreate; it is shown whenever app lock is on but permissions
     * are missing.
     */
    private PermissionGrantDialog appLockManager;
    private MaterialDialog enableDialog;

    private AppsPagerAdapter pagerAdapter;

    /**
     * Subject and subscription are created in setupSearch and disposed in onDestroy.
     */
    private PublishSubject<String> searchSubject;
    private Disposable searchDisposable;

    // Debounces typed queries before filtering both pages
    @SuppressLint("CheckResult")
    private void setupSearch() {
        // Each keystroke is pushed into the subject, and only the last query after a 400 ms pause
        // is emitted: typing "cam" quickly filters once, for "cam". Results are delivered on the
        // main thread, where the adapter is touched.
        searchSubject = PublishSubject.create();
        searchDisposable = searchSubject
                .debounce(400, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchQueryChanged);
    }

    /**
     * Null queries, and calls made before the adapter exists, are ignored; filtering both pages
     * means a tab switch already shows matching results.
     */
    private void onSearchQueryChanged(String query) throws Exception {
        if (query != null && pagerAdapter != null) {
            pagerAdapter.search(query, 0);
            pagerAdapter.search(query, 1);
        }
    }

    private void onNavigationBack(View v) {
        onBackPressed();
    }

    /**
     * The flag is saved before permissions are checked, so the lock counts as enabled even while
     * the user is still granting them.
     */
    private void onEnableConfirmed(MaterialDialog dialog, DialogAction which) {
        AppPrefs.setAppLockEnabled(context, true);
        if (!PermissionGrantDialog.hasAllPermissions(context)) {
            appLockManager.show();
        } else {
            // Launch service protect app
            AppCheckService.launchService(context);
        }
    }

    /**
     * Only logged, so the rate prompt stays enabled and can appear again at the next multiple of
     * the configured count.
     */
    private static void onRateLater(MaterialDialog dialog, DialogAction which) {
        EventTracker.logEvent("rate_later");
    }

    private void onRateNo(MaterialDialog dialog, DialogAction which) {
        AppPrefs.setRateDialogEnabled(getHostContext(), false);
        EventTracker.logEvent("rate_no_thanks");
    }

    private void onRateFiveStars(MaterialDialog dialog, DialogAction which) {
        AppPrefs.setRateDialogEnabled(getHostContext(), false);
        AppLinks.rateApp(getHostContext());
        EventTracker.logEvent("rate_five_stars");
    }

    /**
     * Hidden by default and shown only while the stored intruder alert flag is set.
     */
    private void updateIntruderWarning() {
        binding.ivIntruderWarning.setVisibility(View.GONE);

        if (AppPrefs.hasIntruderAlert(context)) {
            binding.ivIntruderWarning.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both tabs are reset to the unselected style first; a page index other than 0 or 1 leaves
     * both unselected.
     */
    private void highlightSelectedTab() {
        int currentItem = binding.viewPager.getCurrentItem();

        binding.tabAllApps.setBackgroundResource(R.drawable.bg_tab_unselect);
        binding.tabAllApps.setTextColor(Color.BLACK);

        binding.tabLockedApps.setBackgroundResource(R.drawable.bg_tab_unselect);
        binding.tabLockedApps.setTextColor(Color.BLACK);

        if (currentItem == 0) {
            binding.tabAllApps.setBackgroundResource(R.drawable.bg_tab_selected);
            binding.tabAllApps.setTextColor(Color.WHITE);
        } else if (currentItem == 1) {
            binding.tabLockedApps.setBackgroundResource(R.drawable.bg_tab_selected);
            binding.tabLockedApps.setTextColor(Color.WHITE);
        }
    }

    private void showRateDialog() {

        MaterialDialog.Builder rateDialog = new MaterialDialog.Builder(getHostContext())
                .content(R.string.lbl_rate_app_content)
                .negativeText(R.string.lbl_later)
                .negativeColor(getResources().getColor(R.color.black_gray))
                .onNegative(LockAppsActivity::onRateLater)
                .neutralText(R.string.lbl_no_thanks)
                .neutralColor(getResources().getColor(R.color.black_gray))
                .onNeutral(this::onRateNo)
                .positiveText(R.string.lbl_rate_five_stars)
                .onPositive(this::onRateFiveStars);
        // A failure to show the dialog is printed and swallowed, so callers continue normally.
        try {
            rateDialog.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUpgradeVisibility() {
        // Premium users never see the upgrade banner.
        binding.updateVipLayout.setVisibility(UserManager.obtain(context).isPremiumUser() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return binding.bannerContainer;
    }

    /**
     * Each call while prompts are enabled increments the stored count, and the dialog shows when
     * the count is a multiple of the remote rate-dialog count: with a count of 3, calls 3, 6 and 9
     * show it. Returns true only when the dialog was shown.
     */
    protected boolean maybeShowRateDialog() {
        if (AppPrefs.isRateDialogEnabled(getHostContext())) {
            int rateScreenCount = AppPrefs.getRateScreenCount(getHostContext()) + 1;
            AppPrefs.setRateScreenCount(getHostContext(), rateScreenCount);

            if (rateScreenCount > 0 && ((rateScreenCount % RemoteAdConfig.get().getRateDialogCount()) == 0)) {
                showRateDialog();
                return true;
            }
        }

        return false;
    }

    /**
     * Must assign binding before the rest of onCreate runs, including in any override.
     */
    protected void setupLayout() {
        binding = LockAppsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    /**
     * Clearing the flag keeps updateIntruderWarning from showing the icon again on the next
     * resume.
     */
    public void onIntruderWarningClicked() {
        SettingsActivity.launchIntruderManager(context);
        binding.ivIntruderWarning.setVisibility(View.GONE);
        AppPrefs.setIntruderAlert(context, false);
    }

    /**
     * Shows the permission dialog only when permissions are missing, app lock is enabled and the
     * dialog has been created.
     */
    public void refreshPermissionIcons() {
        if ((!PermissionGrantDialog.hasAllPermissions(context))) {
            if (AppPrefs.isAppLockEnabled(context)) {
                if (appLockManager != null) {
                    appLockManager.show();
                }
            }
        }
    }

    public void showEnableDialog() {
        // Guards against stacking a second confirmation; the dialog is not cancellable, so only
        // Cancel or OK closes it, and only OK enables the lock.
        if (enableDialog != null && enableDialog.isShowing()) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .cancelable(false)
                .title(R.string.lbl_enable_app_lock)
                .content(R.string.msg_confirm_enable_app_lock)
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_ok)
                .onPositive(this::onEnableConfirmed);
        try {
            enableDialog = builder.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * With the lock off, this asks for confirmation first; with the lock on but permissions
     * missing, it goes straight to the permission dialog; otherwise nothing happens.
     */
    public void onEnableClicked() {
        if (!AppPrefs.isAppLockEnabled(context)) {
            showEnableDialog();
        } else if (!PermissionGrantDialog.hasAllPermissions(context)) {
            appLockManager.show();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return new StoragePermissionTask<>(context);
    }

    @Override
    public void onConnectionChanged(boolean isOnline) {
        super.onConnectionChanged(isOnline);
        // The upgrade banner is re-evaluated on every connectivity change.
        updateUpgradeVisibility();
    }

    /**
     * Positive counts are appended in brackets, so 3 gives the label followed by " (3)"; zero or a
     * negative count shows the bare label.
     */
    public void updateLockedCount(int count) {
        if (count > 0) {
            StringBuilder sb = new StringBuilder(getString(R.string.lbl_locked_apps)).append(" (").append(count).append(")");
            binding.tabLockedApps.setText(sb.toString());
        } else {
            binding.tabLockedApps.setText(getString(R.string.lbl_locked_apps));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
        pagerAdapter = new AppsPagerAdapter(this, getSupportFragmentManager());
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLockedApps.setOnClickListener(this);
        binding.tabAllApps.setOnClickListener(this);
        binding.ivIntruderWarning.setOnClickListener(this);
        binding.updateVipLayout.setOnClickListener(this);

        appLockManager = new PermissionGrantDialog(context);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Re-applies the current query to the newly selected page, because submit filters
                // only the page that was visible.
                highlightSelectedTab();
                String keyword = binding.searchView.getQuery().toString();
                if (!keyword.isEmpty()) {
                    pagerAdapter.search(keyword, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // The subject is created later in onCreate by setupSearch, hence the null check.
                if (searchSubject != null) searchSubject.onNext(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting filters the visible page at once, bypassing the debounce.
                if (pagerAdapter != null)
                    pagerAdapter.search(s, binding.viewPager.getCurrentItem());
                return false;
            }
        });

        binding.toolbar.setNavigationOnClickListener(this::onNavigationBack);
        highlightSelectedTab();
        updateIntruderWarning();
        setupSearch();
        // Runs last, so the presenter starts after the pager, listeners and search stream exist.
        presenter.onReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchDisposable != null) searchDisposable.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the permission dialog's own state, then re-reads the intruder flag and premium
        // status, which may have changed while the screen was away.
        appLockManager.refreshPermissionIcons();
        updateIntruderWarning();
        updateUpgradeVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the all-apps page.
        if (pagerAdapter != null)
            pagerAdapter.getAllAppsFragment().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Tab clicks switch pages through the pager, so the page-change listener applies the
        // highlight and the search.
        switch (view.getId()) {
            case R.id.iv_intruder_warning:
                onIntruderWarningClicked();
                break;
            case R.id.ll_update_vip:
                openUpdateVip();
                EventTracker.logEvent("home_update_pro");
                break;
            case R.id.tv_tab_all_apps:
                binding.viewPager.setCurrentItem(0);
                break;
            case R.id.tv_tab_locked_apps:
                binding.viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
