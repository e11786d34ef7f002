/*
 * Drives the app-lock main screen. It wraps the inherited lock-apps layout in a navigation drawer.
 * On create it goes straight to the main content for premium users, starts ads at once when
 * consent already allows requests, or runs a consent request first. consentStatus tracks that
 * request through REQUESTING, TIMEOUT, UPDATED, SHOWING and GATHERED, while frSplash covers the
 * screen and swallows back presses. Each branch of initAds and the consent callbacks can end in
 * proceedToMainContent, which unlocks the drawer, prompts for permissions and starts the lock
 * service. The ad callback, ads and billing session are keyed by hashCode and released in
 * onDestroy along with queued Handler work.
 */
package com.studio.vault.ui.main;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;

import ads.AdCallback;
import ads.AdHelper;
import app.ads.AdManager;
import app.ads.ConsentCallback;
import app.ads.ConsentManager;
import app.ads.ConsentStatus;
import app.ads2.BannerAdController;
import app.ads2.InterstitialAdWrapper;
import app.billing.BillingManager;
import app.billing.UserManager;
import app.binding.MainLockAppsBinding;
import app.recyclebin2.RecycleBinRepository;
import app.test.config.NavigationDrawerFragment;
import app.util2.AppUpdateHelper;

import ads.config.RemoteAdConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.blankj.utilcode.util.FragmentUtils;
import com.storevn.applock.R;
import com.studio.vault.BaseApplication;
import com.studio.vault.services.AppCheckService;
import com.studio.vault.ui.lock_apps.LockAppsActivity;
import com.studio.vault.ui.settings.SettingsActivity;

import events.EventType;

import prefs.AppPrefs;

import utils.Logger;
import com.blankj.utilcode.util.ScreenUtils;

import adlog.AdLog;

import com.google.android.ump.FormError;

import org.greenrobot.eventbus.ThreadMode;

import app.util2.PermissionUtils;

public class MainLockAppsActivity extends LockAppsActivity {

    private MainLockAppsBinding binding2;
    private NavigationDrawerFragment navigationFragment;

    private AlertDialog exitDialog;
    /**
     * Stays NONE until initAds marks it GATHERED or requestConsent sets REQUESTING. The consent
     * callbacks mostly act only when it holds the value they expect.
     */
    private ConsentStatus consentStatus = ConsentStatus.NONE;
    /**
     * Set by loadNativeAd, possibly to null, shown by showNativeAdIfLoaded and cleared by
     * releaseAds.
     */
    private InterstitialAdWrapper nativeAd;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one final instance so the object passed to registerCallback is the same one passed
     * to unregisterCallback. Each call schedules showInterstitialAd 2000 ms later.
     */
    private final AdCallback adCallback = () -> scheduleInterstitial();
    /**
     * True when onAppUnlocked ran before the activity reached RESUMED; onResume then shows the ad
     * and resets it.
     */
    private boolean resumePending = false;
    /**
     * Set in onDestroy and checked by showInterstitialAd before it touches the banner controller.
     */
    private boolean destroyed;

    private void onNeverShowAgainChanged(CompoundButton buttonView, boolean isChecked) {
        AppPrefs.setShowExitDialog(context, !isChecked);
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitDialog.dismiss();
        finishWithDelay();
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void showConsentFormIfNeeded() {
        Logger.log("showConsentIfNeeded - mConsentStatus: " + consentStatus);
        // The form is offered only when ads are enabled, consent is required and the status is
        // TIMEOUT, GATHERED or UPDATED, never while REQUESTING or SHOWING. When this form is
        // dismissed, onConsentGathered sees SHOWING and leaves the status there, so later resumes
        // do not offer it again.
        if (!AdManager.getInstance().isAdsDisabled()
                && ConsentManager.getInstance(this).isConsentRequired() &&
                (consentStatus == ConsentStatus.TIMEOUT || consentStatus == ConsentStatus.GATHERED ||
                        consentStatus == ConsentStatus.UPDATED)) {
            if (ConsentManager.getInstance(this)
                    .showConsentForm(this, result -> onConsentFormDismissed(result))) {
                consentStatus = ConsentStatus.SHOWING;
            }
        }
    }

    private void showNativeAdIfLoaded() {
        // Needs isAppLockDisabled to be true and a non-null wrapper whose ad has loaded; otherwise
        // nothing is shown and no load is started.
        if (isAppLockDisabled() && nativeAd != null && nativeAd.isAdLoaded()) {
            nativeAd.showInterstitial(this);
        }
    }

    private void showConsentProgress() {
        // frSplash serves as the consent progress cover; while it is visible, onBackPressed
        // ignores back presses.
        binding2.frSplash.setVisibility(View.VISIBLE);
    }

    private void waitForConsentStatus() {
        Logger.log("waitConsentStatus");
        consentStatus = ConsentStatus.REQUESTING;
        showConsentProgress();
    }

    private void onNavigationBack(View v) {
        openNavigationDrawer();
    }

    private void openSettingsIfRequested() {
        if (getIntent().hasExtra("EXTRA_GO_TO_SETTINGS")) {
            getIntent().removeExtra("EXTRA_GO_TO_SETTINGS");
            openActivity(SettingsActivity.class);
        }
    }

    private void onConsentGathered() {
        // Both branches reach proceedToMainContent, because setupAdViews calls it after starting
        // the ads. The status becomes GATHERED unless a form is currently SHOWING.
        if (isAppLockDisabled() &&
                ConsentManager.getInstance(getApplicationContext()).canRequestAds()) {
            setupAdViews();
        } else {
            proceedToMainContent();
        }
        if (consentStatus != ConsentStatus.SHOWING) {
            consentStatus = ConsentStatus.GATHERED;
        }
    }

    private void releaseAds() {
        // The flag passed to releaseFor is true only when Build.BRAND equals "redmi", ignoring
        // case. String.valueOf turns a null brand into "null", so equalsIgnoreCase cannot throw.
        boolean xiaomi = String.valueOf(Build.BRAND).equalsIgnoreCase("redmi");
        AdHelper.getInstance().unregisterCallback(adCallback);
        // Releases ads under this activity's hashCode, the key that setupAdViews registered the
        // callback with.
        AdHelper.getInstance().releaseFor(hashCode(), xiaomi);
        nativeAd = null;
        // When remote config enables in-app ad caching, the service is told to refresh its ads
        // once this screen has released its own.
        if (RemoteAdConfig.get().isCacheAdInAppEnabled()) {
            AppCheckService.sendRefreshAds(getApplicationContext());
        }
    }

    private void finishWithDelay() {
        handler.postDelayed(this::finish, 150);
    }

    @Override
    protected void setupLayout() {
        binding2 = MainLockAppsBinding.inflate(getLayoutInflater());
        // The inherited binding is pointed at the nested main layout. onCreate reads
        // binding.toolbar right after super.onCreate, so this assignment must already have run by
        // then.
        binding = binding2.mainLayout;
        setContentView(binding2.getRoot());
    }

    private void initAds() {
        Application application = getApplication();
        BaseApplication.initAds(application);
        UserManager um = UserManager.obtain(context);
        // Premium users skip consent and ads entirely. Others start ads at once when consent
        // already allows requests, marking the status GATHERED, and otherwise go through
        // requestConsent.
        if (!um.isPremiumUser()) {
            ConsentManager consentManager = ConsentManager.getInstance(application);
            if (consentManager.canRequestAds()) {
                consentStatus = ConsentStatus.GATHERED;
                setupAdViews();
            } else {
                requestConsent();
            }
        } else {
            proceedToMainContent();
        }
    }

    private void showInterstitialAd() {
        // Loads the medium ad through the banner controller, which may be null. It is skipped once
        // destroyed is set or when isAppLockDisabled is false.
        if (!destroyed && isAppLockDisabled()) {
            BannerAdController controller =
                    AdHelper.getInstance().getBannerController(this);
            if (controller != null) {
                controller.loadMediumAd();
            }
        }
    }

    @Override
    public void onAppUnlocked() {
        super.onAppUnlocked();
        // If the activity is not yet RESUMED, the ad is deferred through resumePending and shown
        // from onResume instead.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            showNativeAdIfLoaded();
            resumePending = false;
        } else {
            resumePending = true;
        }
    }

    private void requestConsent() {
        // REQUESTING is set first, since the callbacks below compare the status against it.
        waitForConsentStatus();
        ConsentManager consentManager = ConsentManager.getInstance(getApplicationContext());
        consentManager.requestConsentInfo(this, new ConsentCallback() {
            @Override
            public void onConsentFormLoaded(FormError consentError) {
                // onConsentGathered runs whatever the status is. The cover is shown again only
                // while the status is still REQUESTING and consent is obtained, and
                // onConsentGathered then hides it through setupAdViews or proceedToMainContent.
                AdLog.log("consentGatheringComplete, canRequestAds = "
                        + ConsentManager.getInstance(MainLockAppsActivity.this.getHostContext()).canRequestAds());
                if (consentStatus == ConsentStatus.REQUESTING
                        && ConsentManager.getInstance(getApplicationContext()).isConsentObtained()) {
                    showConsentProgress();
                }
                onConsentGathered();
            }

            @Override
            public void onConsentRequired() {
                Logger.log("Request consent status timeout");
                // Acts only while the status is still REQUESTING, so a timeout that arrives after
                // another result is ignored. TIMEOUT also lets a later onResume offer the form
                // through showConsentFormIfNeeded.
                if (consentStatus == ConsentStatus.REQUESTING) {
                    consentStatus = ConsentStatus.TIMEOUT;
                    hideConsentProgress();
                    proceedToMainContent();
                }
            }

            private void onFormDismissed(FormError error) {
                if (error != null) {
                    AdLog.log("Show error: " + error.getMessage());
                }
                onConsentGathered();
                // Unlike onConsentFormDismissed, this forces GATHERED after onConsentGathered,
                // replacing the SHOWING status that showForm set.
                consentStatus = ConsentStatus.GATHERED;
            }

            private void showForm(ConsentManager consentManager) {
                // If the form cannot be shown, the main content is shown straight away and the
                // status keeps its current value.
                if (consentManager.showConsentForm(MainLockAppsActivity.this,
                        result -> onFormDismissed(result))) {
                    consentStatus = ConsentStatus.SHOWING;
                } else {
                    proceedToMainContent();
                }
            }

            @Override
            public void onConsentManagerSet(ConsentManager consentManager) {
                AdLog.log("consentFormLoaded");
                // A form already on screen is left alone. showForm is posted on handler, so
                // onDestroy's removeCallbacksAndMessages drops it if it is still queued. It is
                // posted only when the activity is at least STARTED; otherwise the main content is
                // shown without a form.
                if (consentStatus == ConsentStatus.SHOWING) {
                    return;
                }
                if (consentStatus == ConsentStatus.REQUESTING) {
                    consentStatus = ConsentStatus.UPDATED;
                    showConsentProgress();
                }
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    handler.post(() -> showForm(consentManager));
                } else {
                    proceedToMainContent();
                }
            }
        });
    }

    private void loadNativeAd() {
        if (isAppLockDisabled()) {
            // The field is assigned even when createInterstitial returns null, replacing any
            // earlier wrapper. A load only starts for a non-null wrapper, with bg1 as its loading
            // image.
            InterstitialAdWrapper nativeAd1 = AdHelper.getInstance().createInterstitial(this);
            this.nativeAd = nativeAd1;
            if (nativeAd1 != null) {
                nativeAd1.setLoadingImageRes(R.drawable.bg1);
                nativeAd1.requestLoad();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyed is set before the ads are released. The handler's queued work, the billing
        // session keyed by hashCode and the EventBus registration from onCreate are all undone
        // here.
        destroyed = true;
        releaseAds();
        handler.removeCallbacksAndMessages(null);
        BillingManager.Companion.getInstance(getApplicationContext()).destroy(hashCode());
        EventBus.getDefault().unregister(this);
    }

    private void setupNavigationDrawer() {
        navigationFragment = new NavigationDrawerFragment();
        FragmentUtils.replace(getSupportFragmentManager(), navigationFragment, R.id.fr_navigation_menu, false);
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) binding2.navView.getLayoutParams();
        // The drawer takes 75 percent of the screen width, truncated to an int: a 1080 px wide
        // screen gives 810 px. The cast needs navView to be a child of a DrawerLayout.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.75f);
        binding2.navView.setLayoutParams(layoutParams);
    }

    /**
     * Ad initialization
     */
    private void setupAdViews() {
        // Registered under hashCode, the same key that releaseAds and the billing session use for
        // this activity.
        AdHelper.getInstance().registerCallback(hashCode(), adCallback);
        hideConsentProgress();
        loadNativeAd();
        showAdBanner(getBannerContainer());
        proceedToMainContent();
    }

    private void scheduleInterstitial() {
        // Skipped once the activity is destroyed; otherwise showInterstitialAd runs 2000 ms later
        // on the main thread.
        if (!isDestroyed()) {
            handler.postDelayed(this::showInterstitialAd, 2000);
        }
    }

    private void onConsentFormDismissed(FormError error) {
        onConsentGathered();
    }

    /**
     * Show main content layout.
     */
    public void proceedToMainContent() {
        // Several paths call this, so it can run more than once. requestPermissionsIfNeeded runs
        // only when checkBatteryOptimization(true) returns false.
        hideConsentProgress();
        setDrawerLocked(false);
        if (!checkBatteryOptimization(true)) {
            requestPermissionsIfNeeded();
        }
        AppUpdateHelper.INSTANCE.checkForUpdate(this);
        startAppCheckIfNeeded();
    }

    /**
     * Starts the lock service when app lock is on, once the permission prompts are done.
     */
    private void startAppCheckIfNeeded() {
        // onCreate launches the service under the same check, so with app lock on, the service is
        // asked to start again here.
        if (AppPrefs.isAppLockEnabled(this)) {
            AppCheckService.launchService(this);
        }
    }

    public void openNavigationDrawer() {
        binding2.drawerLayout.openDrawer(Gravity.START);
    }

    public void showExitDialog() {
        // A dialog still on screen is dismissed first, so repeated back presses leave only one
        // exit dialog.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View view = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
        ViewGroup adContainer = view.findViewById(R.id.fr_ads_container_exit);
        AdHelper.getInstance().loadNativeAdInto(this, adContainer);
        ((CheckBox) view.findViewById(R.id.cb_never_show_again))
                .setOnCheckedChangeListener(this::onNeverShowAgainChanged);
        builder.setView(view);
        builder.setPositiveButton(R.string.action_yes, this::onExitConfirmed);
        builder.setNegativeButton(R.string.action_cancel, MainLockAppsActivity::onExitCancelled);
        // If create or show throws, the error is only printed and no dialog appears.
        try {
            exitDialog = builder.create();
            exitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestPermissionsIfNeeded() {
        if (AppPrefs.isAppLockEnabled(context)) {
            // At most one settings screen opens per call. Usage access comes first; the overlay
            // permission is requested only once usage access is granted and overlays are
            // supported.
            if (!PermissionUtils.hasUsageAccess(context)) {
                PermissionUtils.openUsageAccessSettings(context);
            } else if (PermissionUtils.isOverlayPermissionSupported() && !PermissionUtils.canDrawOverlays(context)) {
                PermissionUtils.requestOverlayPermission(context);
            }
        }
    }

    public void closeNavigationDrawer() {
        if (binding2.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding2.drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also handed to AppUpdateHelper along with this activity.
        AppUpdateHelper.INSTANCE.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while the consent cover is visible. After that the order is:
        // close the drawer, pop a fragment, stop when maybeShowRateDialog returns true, then show
        // the exit dialog or finish according to the preference.
        if (binding2.frSplash.getVisibility() == View.VISIBLE) {
            return;
        }
        if (binding2.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding2.drawerLayout.closeDrawer(Gravity.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            if (maybeShowRateDialog()) {
                return;
            }
            if (AppPrefs.shouldShowExitDialog(this)) {
                showExitDialog();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(binding.toolbar);
        binding.toolbar.setNavigationIcon(R.drawable.ic_nav_menu);
        binding.toolbar.setTitle(getString(R.string.app_name_not_translate));
        binding.toolbar.setNavigationOnClickListener(this::onNavigationBack);
        setupNavigationDrawer();
        openSettingsIfRequested();
        initAds();
        RecycleBinRepository.INSTANCE.scheduleExpiredCleanup(context);
        // Writes back the currently stored hide-icon value, which reapplies it each time this
        // screen is created.
        AppPrefs.setHideAppIcon(context, AppPrefs.isHideAppIcon(context));
        EventBus.getDefault().register(this);
        // Sets this activity as current only when none is set, leaving an existing one in place.
        if (BaseApplication.getCurrentActivity() == null) {
            BaseApplication.setCurrentActivity(this);
        }
        BillingManager.Companion billingCompanion = BillingManager.Companion;
        // Billing is reset before this activity's hashCode is set as its session; onDestroy
        // destroys the session under the same key.
        billingCompanion.getInstance(getApplicationContext()).reset();
        billingCompanion.getInstance(this.getApplicationContext())
                .setActivitySession(hashCode());
        if (AppPrefs.isAppLockEnabled(this)) {
            AppCheckService.launchService(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType eventName) {
        // Delivered on the main thread. Other event types are ignored, and so is this one if the
        // drawer fragment does not exist yet.
        if (eventName == EventType.PRIVATE_NOTIFICATION_LIST_CHANGED && navigationFragment != null) {
            navigationFragment.refreshBadgeCount();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Update completion is skipped on a resume that owes a deferred ad.
        if (!resumePending) {
            AppUpdateHelper.INSTANCE.completeUpdate(this);
        }
        // The deferred ad waits while this resume's battery check goes ahead.
        if ((batteryPromptPending || !checkBatteryOptimization(true)) && resumePending) {
            showNativeAdIfLoaded();
        }
        // resumePending is cleared whether or not the ad was shown, so a deferred ad gets one
        // chance. In the check above, checkBatteryOptimization is evaluated only when
        // batteryPromptPending is false.
        resumePending = false;
        // Each resume may offer the consent form, and the status check inside decides whether it
        // actually appears.
        showConsentFormIfNeeded();
    }

    public void setDrawerLocked(boolean locked) {
        if (locked) {
            binding2.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            binding2.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void hideConsentProgress() {
        // Hiding the cover also lets onBackPressed handle back presses again.
        binding2.frSplash.setVisibility(View.GONE);
    }
}
