/*
 * Drives the app's navigation drawer. Each menu row is wired in onViewCreated to the shared
 * onClick, which opens a screen or link, logs an analytics event and then closes the drawer when
 * the host is MainLockAppsActivity. The recycle bin and private files rows depend on UserManager's
 * premium flag. Free users get a premium dialog offering an upgrade or a rewarded ad, and an
 * earned reward leads to a congratulation dialog. onResume refreshes the notification badge off
 * the main thread and reapplies the premium-dependent visibility.
 */
package app.test.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import app.ads.AdManager;
import app.ads2.RewardedAdWrapper;
import app.billing.BillingConnectionListener;
import app.billing.UserManager;
import app.binding.FragmentNavMenuBinding;
import app.faq.FaqFragment;
import app.lock.RewardAdTimer;
import app.mvp.BaseFragment;
import app.util2.VaultAppUtils;

import ads.config.EventTracker;

import links.AppLinks;

import data.AppDataManager;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.studio.vault.ui.main.MainLockAppsActivity;
import com.studio.vault.ui.private_notification.PrivateNotificationActivity;
import com.studio.vault.ui.settings.SettingsActivity;
import com.studio.vault.ui.themes.ThemesActivity;
import com.studio.vault.ui.vault.files.home.PrivateVaultFilesActivity;

import utils.Logger;

import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

/**
 * Drawer menu. Free users see a premium prompt for the recycle bin and private files. Premium
 * changes arrive through the UserManager observer registered in onViewCreated and removed in
 * onDestroyView.
 */
public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, BillingConnectionListener {

    /**
     * View binding created in onCreateView; every view lookup in this class goes through it, so
     * the click handlers and onResume rely on it having been inflated first.
     */
    private FragmentNavMenuBinding binding;

    /**
     * Single slot shared by the premium prompt and the congratulation dialog, so at most one of
     * them is tracked at a time; showPremiumDialog's early return therefore also applies while the
     * congratulation dialog is showing.
     */
    private MaterialDialog premiumDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned root to the
        // container itself.
        binding = FragmentNavMenuBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Closes whichever dialog premiumDialog currently holds; any exception from dismissing is
     * swallowed, so the click handlers that call this cannot fail here.
     */
    private void dismissDialog() {
        try {
            if (premiumDialog != null && premiumDialog.isShowing()) {
                premiumDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    private void showRewardCongratulations() {
        // Closes the premium prompt first, so that replacing the reference below does not leave it
        // showing untracked.
        dismissDialog();
        // Not cancelable, so only the OK button closes it; the body is two strings joined by a
        // newline.
        premiumDialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .title(com.storevn.applock.R.string.lbl_congratulation)
                .content(String.format("%s\n%s", context.getString(com.storevn.applock.R.string.lbl_can_use_premium_features_after_earn_reward), context.getString(com.storevn.applock.R.string.msg_alert_do_not_change_time_or_delete_data)))
                .positiveText(com.storevn.applock.R.string.action_ok_got_it)
                .build();
        // A failure to show is logged instead of propagating out of the reward callback.
        try {
            premiumDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds the premium prompt from dialog_premium_function and binds its close, upgrade and
     * watch-ad views to the three handlers below.
     */
    private void showPremiumDialog() {
        // Prevents a second dialog from stacking when the user taps a gated row again while one is
        // already showing.
        if (premiumDialog != null && premiumDialog.isShowing()) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(com.storevn.applock.R.layout.dialog_premium_function, null);

        ViewGroup llUpdateVip = view.findViewById(com.storevn.applock.R.id.ll_update_vip);
        ViewGroup llWatchAd = view.findViewById(com.storevn.applock.R.id.ll_watch_ad);
        View ivCLose = view.findViewById(com.storevn.applock.R.id.iv_close);

        AppCompatImageView ivPromotionAds = view.findViewById(com.storevn.applock.R.id.iv_promotion_ads);
        VaultAppUtils.loadThumbnail(context, com.storevn.applock.R.drawable.icon_promotion_ads, 2131230984, ivPromotionAds);

        ivCLose.setOnClickListener(this::onCloseClick);
        llUpdateVip.setOnClickListener(this::onUpgradeClick);
        llWatchAd.setOnClickListener(this::onWatchAdClick);

        // Not cancelable, so a back press or an outside tap does not close it; only the three
        // bound views dismiss it, through dismissDialog.
        premiumDialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .customView(view, false)
                .build();

        try {
            premiumDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onCloseClick(View view) {
        dismissDialog();
    }

    /**
     * Opens the upgrade screen on the host activity, then closes the prompt.
     */
    private void onUpgradeClick(View view) {
        getBaseActivity().openUpdateVip();
        dismissDialog();
    }

    /**
     * Starts the ad request before dismissing the prompt; the congratulation dialog appears later
     * from the reward callback, which calls dismissDialog on its own.
     */
    private void onWatchAdClick(View view) {
        watchRewardedAd();
        dismissDialog();
    }

    /**
     * Logs the click, then asks AdManager to show a rewarded ad on the host activity, with a
     * listener for the two outcomes handled here.
     */
    private void watchRewardedAd() {
        EventTracker.logEvent("click_watch_ads");
        AdManager.getInstance().showRewardedAd(getBaseActivity(), new RewardedAdWrapper.RewardedAdListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Records the reward with RewardAdTimer before logging and informing the user, so
                // the grant is stored even if showing the dialog fails.
                RewardAdTimer.Companion.getInstance(context).markRewardEarned(context);
                EventTracker.logEvent("earn_reward_item");
                showRewardCongratulations();
            }

            @Override
            public void onAdFailedToLoad2(int errorCode) {
                // A load failure only shows a toast and logs an event; no dialog is opened and no
                // reward is recorded.
                ToastUtils.showLong(context.getString(com.storevn.applock.R.string.msg_error_load_ad_failed));
                EventTracker.logEvent("load_rewarded_ad_failed");
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The label is the lbl_version string, a space and the fixed literal 1.24.
        binding.tvVersion.setText(String.format("%s %s", getString(com.storevn.applock.R.string.lbl_version), "1.24"));

        // Every row and the premium icon use this fragment as their listener, so all routing
        // happens in onClick by view id.
        binding.llNavPrivatePhoto.setOnClickListener(this);
        binding.llNavPrivateVideo.setOnClickListener(this);
        binding.llNavPrivateFiles.setOnClickListener(this);
        binding.llNavRecycleBin.setOnClickListener(this);

        binding.llNavPrivateNotification.setOnClickListener(this);

        binding.llNavThemes.setOnClickListener(this);
        binding.llNavSettings.setOnClickListener(this);
        binding.llNavPrivacyPolicy.setOnClickListener(this);
        binding.llNavReportProblem.setOnClickListener(this);
        binding.llNavRateApp.setOnClickListener(this);
        binding.llNavShareApp.setOnClickListener(this);
        binding.llNavMoreApps.setOnClickListener(this);

        binding.llFaqs.setOnClickListener(this);
        binding.llMaskAppIcon.setOnClickListener(this);

        binding.ivPremium.setOnClickListener(this);
        binding.llTestConfig.setOnClickListener(this);

        // This registration is paired with the removal in onDestroyView. Keep the two balanced.
        UserManager.obtain(context).addObserver(this);
    }

    // Stops observing premium state changes.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserManager.obtain(context).removeObserver(this);
    }

    // Refreshes the badge and the premium-dependent views.
    @Override
    public void onResume() {
        super.onResume();
        refreshBadgeCount();
        // Applies the current premium flag directly, so the premium views are correct on each
        // resume without waiting for a UserManager callback.
        onConnectionChanged(UserManager.obtain(context).isPremiumUser());
    }

    @Override
    public void onConnectionChanged(boolean isPremiumUser) {
        binding.ivPremium.setVisibility(isPremiumUser ? View.VISIBLE : View.GONE);
        updateAdButtons();
    }

    /**
     * Returns the vault repository's total notification count, or 0 when AppDataManager has no
     * instance. It runs on the io scheduler from refreshBadgeCount, where any exception ends up in
     * onError.
     */
    private Integer fetchRewardCount() throws Exception {
        return AppDataManager.getInstance() != null ? AppDataManager.getInstance().getVaultRepository(context).getTotalNotificationCount() : 0;
    }

    /**
     * Values below 99 are shown as they are, and 99 or more as 99+. For example, 5 gives 5, 99
     * gives 99+ and 250 gives 99+. A count of 0 hides the badge; any other value shows it.
     */
    private void setBadgeCount(int count) {
        if (count < 99)
            this.binding.tvNotificationCount.setText(String.valueOf(count));
        else
            this.binding.tvNotificationCount.setText("99+");
        this.binding.tvNotificationCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the count on an io thread and applies it on the main thread, because setBadgeCount
     * touches views.
     */
    public void refreshBadgeCount() {
        Single.fromCallable(this::fetchRewardCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSuccess(Integer value) {
                        setBadgeCount(value);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registers the disposable in the inherited subscriptions collection,
                        // alongside the fragment's other subscriptions.
                        subscriptions.add(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed read falls back to 0, which hides the badge.
                        setBadgeCount(0);
                    }
                });
    }

    /**
     * Shows the premium marker icons on the recycle bin and private files rows for free users and
     * sets them to GONE for premium users, matching the gating in onClick.
     */
    public void updateAdButtons() {
        if (UserManager.obtain(context).isPremiumUser()) {
            binding.ivRecycleBinPremium.setVisibility(View.GONE);
            binding.ivPrivateFilesPremium.setVisibility(View.GONE);
        } else {
            binding.ivRecycleBinPremium.setVisibility(View.VISIBLE);
            binding.ivPrivateFilesPremium.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id without a case does nothing in the switch but
        // still reaches the drawer-closing step below.
        int id = v.getId();
        switch (id) {
            case com.storevn.applock.R.id.ll_nav_private_photo:
                getBaseActivity().openPrivateVault(0);
                EventTracker.logEvent("menu_private_photo");
                break;
            case com.storevn.applock.R.id.ll_nav_private_video:
                getBaseActivity().openPrivateVault(1);
                EventTracker.logEvent("menu_private_video");
                break;
            case com.storevn.applock.R.id.ll_nav_recycle_bin:

                // For free users this shows the premium prompt and logs a free-user event without
                // opening the screen; the break leaves the switch early.
                if (!UserManager.obtain(context).isPremiumUser()) {
                    showPremiumDialog();
                    EventTracker.INSTANCE.logEventWithValue("menu_recycle_bin", "from_free_user");
                    break;
                }

                getBaseActivity().openRecycleBin();
                EventTracker.INSTANCE.logEventWithValue("menu_recycle_bin", "from_vip_user");
                break;


            case com.storevn.applock.R.id.ll_nav_private_files:

                // Same premium gate as the recycle bin: free users see the prompt and the screen
                // is not opened.
                if (!UserManager.obtain(context).isPremiumUser()) {
                    showPremiumDialog();
                    EventTracker.INSTANCE.logEventWithValue("menu_private_files", "from_free_user");
                    break;
                }

                getBaseActivity().openActivity(PrivateVaultFilesActivity.class);
                EventTracker.INSTANCE.logEventWithValue("menu_private_files", "from_vip_user");
                break;

            case com.storevn.applock.R.id.ll_nav_private_notification:
                getBaseActivity().openActivity(PrivateNotificationActivity.class);
                EventTracker.logEvent("menu_private_notification");
                break;

            case com.storevn.applock.R.id.ll_nav_settings:
                getBaseActivity().openActivity(SettingsActivity.class);
                EventTracker.logEvent("menu_settings");
                break;
            case com.storevn.applock.R.id.ll_nav_privacy_policy:
                VaultAppUtils.openUrl(context, "https://privacy.example/policy/");
                break;
            case com.storevn.applock.R.id.ll_nav_report_problem:
                AppLinks.reportProblem(context);
                break;
            case com.storevn.applock.R.id.ll_nav_rate_app:
                AppLinks.rateApp(context);
                break;
            case com.storevn.applock.R.id.ll_nav_share_app:
                AppLinks.shareApp(context);
                break;
            case com.storevn.applock.R.id.ll_nav_more_apps:
                AppLinks.openMoreApps(context);
                break;

            case com.storevn.applock.R.id.ll_nav_themes:
                getBaseActivity().openActivity(ThemesActivity.class);
                EventTracker.logEvent("menu_theme");
                break;

            case com.storevn.applock.R.id.ll_faqs:
                // Adds the FAQ fragment over android.R.id.content with fade-in and fade-out
                // animations.
                FragmentUtils.add(getBaseActivity().getSupportFragmentManager(), FaqFragment.Companion.newInstance(), android.R.id.content, true, com.storevn.applock.R.anim.fade_in, com.storevn.applock.R.anim.fade_out);
                EventTracker.logEvent("menu_faq");
                break;

            case com.storevn.applock.R.id.ll_mask_app_icon:
                getBaseActivity().openSybeTro();
                EventTracker.logEvent("menu_mask");
                break;

            case com.storevn.applock.R.id.iv_premium:
                getBaseActivity().openUpdateVip();
                break;


            case com.storevn.applock.R.id.ll_test_config:
                FragmentUtils.add(getActivity().getSupportFragmentManager(), new TestConfigFragment(), android.R.id.content, false, true);
                break;
        }

        // Runs after every click, including the premium-gated ones, so the drawer also closes when
        // only the premium dialog opened; under any other host activity the drawer is left as it
        // is.
        if (getActivity() instanceof MainLockAppsActivity) {
            ((MainLockAppsActivity) getActivity()).closeNavigationDrawer();
        }

    }


}
