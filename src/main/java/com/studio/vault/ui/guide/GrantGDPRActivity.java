/*
 * Runs a single consent request on creation and closes the task once it settles. requestConsent
 * starts gathering through the shared ConsentManager, and its callbacks and the form-dismiss
 * handler move consentStatus through REQUESTING, UPDATED, SHOWING, TIMEOUT and GATHERED. That
 * field decides which callback may still act. Each settling path either calls handleConsentResult,
 * which toasts success or denial according to canRequestAds, or on timeout toasts and finishes
 * directly; the background image loads independently with Glide.
 */
package com.studio.vault.ui.guide;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.storevn.applock.R;

import app.ads.ConsentCallback;
import app.ads.ConsentManager;
import app.ads.ConsentStatus;

import com.google.android.ump.FormError;

import app.binding.ActivityGrantGdprBinding;
import app.locale.LocaleHelper;
import app.lock.VaultStorage;

import common.CollectionUtils;
import utils.Logger;

public final class GrantGDPRActivity extends AppCompatActivity {

    private ActivityGrantGdprBinding binding;

    private ConsentManager consentManager;

    /**
     * Starts as NONE; each callback reads it to ignore events that arrive after the flow has moved
     * on.
     */
    private ConsentStatus consentStatus = ConsentStatus.NONE;

    /**
     * The toast reflects canRequestAds only at this moment; finishAffinity then closes this
     * activity and the activities below it in the task that share its affinity.
     */
    private void handleConsentResult() {
        Logger.d("consentCompleted - mConsentStatus: " + this.consentStatus);
        ConsentManager manager = consentManager;
        if (manager.canRequestAds()) {
            CollectionUtils.showToast(this, R.string.msg_grant_gdpr_success, 1);
        } else {
            CollectionUtils.showToast(this, R.string.msg_grant_gdpr_denied, 1);
        }
        finishAffinity();
    }

    private void requestConsent() {
        // Set before gatherConsent so that callbacks arriving immediately already see REQUESTING.
        consentStatus = ConsentStatus.REQUESTING;
        ConsentManager manager = consentManager;
        manager.gatherConsent(this, new ConsentCallback() {
            @Override
            public void onConsentFormLoaded(FormError formError) {
                ConsentManager currentManager;
                currentManager = GrantGDPRActivity.this.consentManager;
                boolean canRequest = currentManager.canRequestAds();
                Logger.d("consentGatheringComplete, canRequestAds = " + canRequest);
                // While SHOWING, or once TIMEOUT or GATHERED, nothing happens. Any other status is
                // marked GATHERED and the result is reported.
                if (consentStatus == ConsentStatus.SHOWING || consentStatus == ConsentStatus.TIMEOUT
                        || consentStatus == ConsentStatus.GATHERED) {
                    return;
                }
                consentStatus = ConsentStatus.GATHERED;
                GrantGDPRActivity.this.handleConsentResult();
            }

            @Override
            public void onConsentManagerSet(ConsentManager loadedManager) {
                ConsentCallback.ConsentCallbackDefaults.applyConsentManager(this, loadedManager);
                Logger.d("consentFormLoaded mConsentStatus: " + consentStatus);
                // A form already on screen is left alone, and only a manager arriving while still
                // REQUESTING moves to UPDATED and tries to show the form, so later calls do
                // nothing.
                if (consentStatus == ConsentStatus.SHOWING) {
                    return;
                }
                if (consentStatus == ConsentStatus.REQUESTING) {
                    consentStatus = ConsentStatus.UPDATED;
                    GrantGDPRActivity.this.startConsentForm(loadedManager);
                }
            }

            @Override
            public void onConsentRequired() {
                ConsentCallback.ConsentCallbackDefaults.applyDefaults(this);
                Logger.d("consentTimeout");
                // Acts only if nothing else has happened since the request started: an UPDATED,
                // SHOWING or GATHERED status means the flow progressed, and a destroyed activity
                // is not touched.
                ConsentStatus currentStatus = consentStatus;
                ConsentStatus requestingStatus = ConsentStatus.REQUESTING;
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
        // If the stored background cannot be loaded, bg1 is shown instead; animation is off and
        // the request gets immediate priority.
        RequestOptions options = new RequestOptions().error(R.drawable.bg1).dontAnimate().priority(Priority.IMMEDIATE);
        Glide.with(this).load(VaultStorage.getBackground(this)).apply(options).into(currentBinding.ivBackground);
    }

    private void startConsentForm(final ConsentManager consentManager) {
        // Nothing is shown unless the activity is at least RESUMED; the status then stays UPDATED,
        // so a later onConsentFormLoaded call can still settle it.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            boolean showForm = consentManager.showConsentForm(this, formError -> onConsentFormDismissed(this, formError));
            // When the manager reports that no form was shown, the result is reported at once
            // instead of waiting for a dismissal.
            if (showForm) {
                consentStatus = ConsentStatus.SHOWING;
            } else {
                handleConsentResult();
            }
        }
    }

    /**
     * Static helper invoked from the dismiss lambda; a form error is only logged, and the flow
     * still ends as GATHERED with the normal result toast.
     */
    private static void onConsentFormDismissed(GrantGDPRActivity activity, FormError formError) {
        if (formError != null) {
            Logger.logError("Show form error: " + formError.getMessage());
        }
        ConsentManager manager = activity.consentManager;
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
        ConsentManager.Companion companion = ConsentManager.Companion;
        Context applicationContext = getApplicationContext();
        // consentManager must be assigned before requestConsent, because every callback and
        // handleConsentResult dereference it.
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
