package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import ads.config.CacheSettings;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The ad consent of the user, through Google's User Messaging Platform (UMP), with the debug
 * geography of CacheSettings (1 = EEA, 2 = not EEA). A request reports to its ConsentCallback:
 * onConsentManagerSet when a consent form is ready to be shown, onConsentFormLoaded when consent
 * is settled without a form (or with the request's error), and onConsentRequired when the request
 * took longer than its timeout.
 */
public final class ConsentManager {
    public static final Companion Companion = new Companion();
    public static final Companion companion = Companion;
    private static volatile ConsentManager instance;

    private final Context appContext;
    private final ConsentInformation consentInformation;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ConsentManager(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.consentInformation = UserMessagingPlatform.getConsentInformation(this.appContext);
    }

    public static final class Companion {
        private Companion() {
        }

        public ConsentManager getInstance(Context context) {
            if (instance == null) {
                synchronized (ConsentManager.class) {
                    if (instance == null) {
                        instance = new ConsentManager(context);
                    }
                }
            }
            return instance;
        }
    }

    public static ConsentManager getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isConsentRequired() {
        return consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
    }

    public boolean isConsentObtained() {
        return consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;
    }

    public void requestConsent(Activity activity, ConsentCallback callback) {
        request(activity, callback, 0L);
    }

    public void requestConsentInfo(Activity activity, ConsentCallback callback) {
        request(activity, callback, 0L);
    }

    /**
     * Like requestConsent, and onConsentRequired is called if no answer came within timeoutMs.
     */
    public void gatherConsent(Activity activity, ConsentCallback callback, long timeoutMs) {
        request(activity, callback, timeoutMs);
    }

    /**
     * Shows the consent form if one is required and available. Returns false, calling nothing,
     * when there is no form to show.
     */
    public boolean showConsentForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (activity == null || !isConsentRequired() || !consentInformation.isConsentFormAvailable()) {
            return false;
        }
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener);
        return true;
    }

    /**
     * Shows the consent form if one is required; the listener is called in every case, at once
     * when there is no form.
     */
    public void show(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener);
    }

    public void resetConsent() {
        consentInformation.reset();
    }

    private void request(Activity activity, ConsentCallback callback, long timeoutMs) {
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(appContext)
                .setDebugGeography(CacheSettings.getConsentDebugGeography(appContext))
                .build();
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();
        AtomicBoolean settled = new AtomicBoolean(false);
        Runnable timeout = () -> {
            if (settled.compareAndSet(false, true) && callback != null) {
                callback.onConsentRequired();
            }
        };
        if (callback != null && timeoutMs > 0) {
            handler.postDelayed(timeout, timeoutMs);
        }
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> {
                    handler.removeCallbacks(timeout);
                    if (!settled.compareAndSet(false, true) || callback == null) {
                        return;
                    }
                    if (isConsentRequired() && consentInformation.isConsentFormAvailable()) {
                        callback.onConsentManagerSet(this);
                    } else {
                        callback.onConsentFormLoaded(null);
                    }
                },
                formError -> {
                    handler.removeCallbacks(timeout);
                    if (settled.compareAndSet(false, true) && callback != null) {
                        callback.onConsentFormLoaded(formError);
                    }
                });
    }
}
