package com.studio.vault.ui.guide;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.storevn.applock.R;

import app.ads.ConsentCallback;
import app.ads.ConsentStatus;
import consent.GoogleConsentManager;

import app.binding.ActivityGrantGdprBinding;
import app.locale.LocaleHelper;
import app.lock.VaultStorage;

import utils.CollectionUtils;
import utils.Logger;

/**
 * Runs consent gathering once on create, shows the form if needed, toasts the outcome, then closes
 * the task with finishAffinity.
 */
public final class GrantGDPRActivity extends AppCompatActivity {

    private ActivityGrantGdprBinding binding;

    private GoogleConsentManager consentManager;

    /**
     * Status moves NONE → REQUESTING → UPDATED → SHOWING → GATHERED, or to TIMEOUT. The callbacks
     * read it so each step acts only once.
     */
    private ConsentStatus consentStatus = ConsentStatus.NONE;

    private void handleConsentResult() {
        Logger.d("consentCompleted - mConsentStatus: " + this.consentStatus);
        GoogleConsentManager manager = consentManager;
        if (manager.canRequestAds()) {
            CollectionUtils.showToast(this, R.string.msg_grant_gdpr_success, 1);
        } else {
            CollectionUtils.showToast(this, R.string.msg_grant_gdpr_denied, 1);
        }
        finishAffinity();
    }

    private void requestConsent() {
        consentStatus = ConsentStatus.REQUESTING;
        GoogleConsentManager manager = consentManager;
        manager.gatherConsent(this, new ConsentCallback() {
            @Override
            public void onConsentFormLoaded(l6.e_2 formError) {
                GoogleConsentManager currentManager;
                currentManager = GrantGDPRActivity.this.consentManager;
                boolean canRequest = currentManager.canRequestAds();
                Logger.d("consentGatheringComplete, canRequestAds = " + canRequest);
                // A status of SHOWING is left unchanged. Any other status is marked GATHERED.
                if (consentStatus != ConsentStatus.SHOWING) {
                    consentStatus = ConsentStatus.GATHERED;
                }
                GrantGDPRActivity.this.handleConsentResult();
            }

            @Override
            public void onConsentManagerSet(GoogleConsentManager loadedManager) {
                ConsentCallback.ConsentCallbackDefaults.applyConsentManager(this, loadedManager);
                Logger.d("consentFormLoaded mConsentStatus: " + consentStatus);
                // While the form is visible, a repeated load is ignored.
                if (consentStatus == ConsentStatus.SHOWING) {
                    return;
                }
                // Only the first load after the request opens the form. Moving to UPDATED stops a
                // later callback from opening it again.
                if (consentStatus == ConsentStatus.REQUESTING) {
                    consentStatus = ConsentStatus.UPDATED;
                    GrantGDPRActivity.this.startConsentForm(loadedManager);
                }
            }

            @Override
            public void onConsentRequired() {
                ConsentCallback.ConsentCallbackDefaults.applyDefaults(this);
                Logger.d("consentTimeout");
                ConsentStatus currentStatus = consentStatus;
                ConsentStatus requestingStatus = ConsentStatus.REQUESTING;
                // The timeout acts only if nothing has progressed since the request and the
                // activity is still alive. A late timeout after the form loaded is ignored.
                if (currentStatus == requestingStatus) {
                    if (!GrantGDPRActivity.this.isDestroyed()) {
                        consentStatus = ConsentStatus.TIMEOUT;
                        CollectionUtils.showToast(GrantGDPRActivity.this, R.string.msg_error_load_GDPR_timeout, 1);
                        GrantGDPRActivity.this.finishAffinity();
                    }
                }
            }
        }, 10000L);
    }

    private void loadBackground() {
        ActivityGrantGdprBinding currentBinding = this.binding;
        h3.g_2 options = new h3.g_2().l(R.drawable.bg1).i().d0(Priority.IMMEDIATE);
        Glide.with(this).s(VaultStorage.getBackground(this)).b(options).E0(currentBinding.ivBackground);
    }

    private void startConsentForm(final GoogleConsentManager consentManager) {
        // The form is shown only while resumed. Otherwise nothing happens and the status stays
        // UPDATED.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            boolean showForm = consentManager.showConsentForm(this, formError -> onConsentFormDismissed(this, formError));
            if (showForm) {
                consentStatus = ConsentStatus.SHOWING;
            } else {
                // If the form is not shown, the result is reported at once.
                handleConsentResult();
            }
        }
    }

    /**
     * A form error is only logged. Dismissal is treated as gathered either way.
     */
    private static void onConsentFormDismissed(GrantGDPRActivity activity, l6.e_2 formError) {
        if (formError != null) {
            Logger.logError("Show form error: " + formError.b());
        }
        GoogleConsentManager manager = activity.consentManager;
        boolean canRequest = manager.canRequestAds();
        Logger.d("consentFormDismiss, canRequestAds = " + canRequest);
        activity.consentStatus = ConsentStatus.GATHERED;
        activity.handleConsentResult();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityGrantGdprBinding inflate = ActivityGrantGdprBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        setContentView(inflate.getRoot());
        GoogleConsentManager.Companion companion = GoogleConsentManager.Companion;
        Context applicationContext = getApplicationContext();
        this.consentManager = companion.getInstance(applicationContext);
        requestConsent();
        loadBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logError("GrantGDPRActivity - onDestroy");
    }
}
