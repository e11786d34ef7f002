/*
 * Acts as the launch screen and decides where the app goes next. onCreate starts background work:
 * a remote ad config fetch, a purchase query, the premium ad override, a reward expiry check and
 * lock manager setup. Every onResume then runs checkFirstRun. A launch with no saved setup step
 * and setup not completed shows a welcome view with a consent request and a privacy-policy link,
 * and pressing start saves step 0 and routes on. Otherwise the activity immediately opens the main
 * activity or SetupActivity and finishes.
 */
package com.studio.vault.ui.startup;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.auto.link.textview.AutoLinkMode;
import com.blankj.utilcode.util.ActivityUtils;
import com.storevn.applock.R;
import com.studio.vault.BaseApplication;
import com.studio.vault.ui.setup.SetupActivity;

import prefs.AppPrefs;

import app.ads.AdManager;
import app.ads.ConsentCallback;
import app.ads.ConsentManager;
import app.billing.BillingManager;
import app.billing.UserManager;
import app.binding.StartupBinding;
import app.lock.RewardAdTimer;
import app.mvp.BaseActivity;
import app.mvp.BasePresenter;
import navigation.ActivityNavigator;
import app.setup.SetupPrefs;
import app.util2.VaultAppUtils;

import ads.config.RemoteAdConfig;

import com.google.android.ump.FormError;

public class StartupActivity extends BaseActivity {
    private StartupBinding binding;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = StartupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Context applicationContext = getApplicationContext();
        RemoteAdConfig.get().fetchConfig(applicationContext);
        BillingManager.Companion.getInstance(applicationContext).queryPurchasesWhenReady();
        UserManager userManager = UserManager.obtain(applicationContext);
        // Uses the premium state UserManager reports at this moment. The purchase query above is
        // only requested; its outcome is not awaited here.
        AdManager.getInstance().setDisabledOverride(userManager.isPremiumUser());
        RewardAdTimer.Companion.getInstance(context).checkRewardExpiry();
        // Created only when no lock manager exists yet, so later launches in the same process
        // reuse it.
        if (BaseApplication.getLockManager() == null) {
            BaseApplication.initLockManager(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Routing runs on every resume rather than once in onCreate, so coming back here with a
        // saved step or completed setup forwards at once.
        checkFirstRun();
    }

    /**
     * When isSetupCompleted is true this opens the main activity with its task cleared. Otherwise
     * it opens SetupActivity. In both cases the alarm is scheduled and this activity finishes.
     */
    private void launchNextScreen() {
        if (AppPrefs.isSetupCompleted(this)) {
            AppPrefs.setSetupCompleted(this, true);
            // Finish all other activities to clear the back stack
            ActivityUtils.finishOtherActivities(StartupActivity.class);
            Intent intent = new Intent(this, getMainActivityClass());
            // Only the presence of the extra is forwarded, always as true; the original value is
            // not copied.
            if (getIntent().hasExtra("EXTRA_GO_TO_SETTINGS")) {
                intent.putExtra("EXTRA_GO_TO_SETTINGS", true);
            }
            // The task is cleared only on this branch; SetupActivity is opened on top of the
            // current task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SetupActivity.class);
            startActivity(intent);
        }
        scheduleUnlockAlarm();
        ActivityNavigator.finishLaunch(this);
        // Finishing keeps this launch screen out of the back stack behind the screen it opened.
        finish();
    }

    private void onStartClicked(View view) {
        // Saving step 0 makes checkFirstRun's negative-step test fail on later resumes, and
        // SetupActivity opens on its first page.
        SetupPrefs.setInitStep(context, 0);
        launchNextScreen();
    }

    private void onPolicyLinkClicked(AutoLinkMode mode, String url) {
        // The clicked mode and url are ignored; the same fixed policy address is always opened.
        String policyUrl = "https://policy.example/privacy/";
        VaultAppUtils.openUrl(context, policyUrl);
    }

    /**
     * The welcome screen shows only when no setup step is stored (a negative value) and setup is
     * not completed. Any stored step skips straight to routing.
     */
    private void checkFirstRun() {
        // Example: a stored step of -1 with setup not done shows the welcome view. A stored 2
        // calls launchNextScreen, which opens SetupActivity resuming at page 2. A negative step
        // with setup completed goes to the main activity.
        if (SetupPrefs.getInitStep(context) < 0 && !AppPrefs.isSetupCompleted(this)) {
            showWelcome();
            return;
        }
        launchNextScreen();
    }

    private void showWelcome() {
        binding.welcomeView.setVisibility(View.VISIBLE);
        // Produces the welcome label, a space, then the app name in double quotes.
        String msg = String.format("%s \"%s\"", getString(R.string.lbl_welcome_to), getString(R.string.app_name_not_translate));
        binding.tvWelcome.setText(msg);
        binding.btnNext.setOnClickListener(this::onStartClicked);
        ConsentManager.getInstance(StartupActivity.this).requestConsent(StartupActivity.this, new ConsentCallback() {

            @Override
            public void onConsentFormLoaded(FormError formError) {
                AdManager adManager = AdManager.getInstance();
                if (adManager.canShowAds()) {
                    Application application = getApplication();
                    // Inside the anonymous callback, this is the ConsentCallback, so the id passed
                    // is its hash code, not the activity's.
                    int id = this.hashCode();
                    BaseApplication.loadAds(application, id, null);
                    showAdBanner(getBannerContainer());
                }
            }

            @Override
            public void onConsentManagerSet(ConsentManager manager) {
                // Skipped when the activity is no longer resumed, for example after
                // launchNextScreen has finished it.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    manager.show(StartupActivity.this, this::handleConsentResult);
                }
            }

            @Override
            public void onConsentRequired() {
            }

            // Repeats the ad-loading step of onConsentFormLoaded, here after the form shown above
            // returns.
            private void handleConsentResult(FormError formError) {
                AdManager adManager = AdManager.getInstance();
                if (adManager.canShowAds()) {
                    Application application = getApplication();
                    int id = this.hashCode();
                    BaseApplication.loadAds(application, id, null);
                    showAdBanner(getBannerContainer());
                }
            }
        });
        try {
            String clickAgree = getString(R.string.lbl_click_btn_start_you_agree);
            String policyText = getString(R.string.lbl_privacy_policy);
            binding.tvAgreePrivacyPolicy.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
            binding.tvAgreePrivacyPolicy.setBoldAutoLinkModes(AutoLinkMode.MODE_CUSTOM);
            binding.tvAgreePrivacyPolicy.enableUnderLine();
            binding.tvAgreePrivacyPolicy.setCustomModeColor(ContextCompat.getColor(context, R.color.blue));
            // The regex is the policy label itself, so only that phrase inside the combined text
            // becomes a link.
            binding.tvAgreePrivacyPolicy.setCustomRegex(policyText);
            binding.tvAgreePrivacyPolicy.setAutoLinkOnClickListener(this::onPolicyLinkClicked);
            // The two strings are joined with a space; trim drops the edge space when either
            // string is empty.
            binding.tvAgreePrivacyPolicy.setAutoLinkText((clickAgree + " " + policyText).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
