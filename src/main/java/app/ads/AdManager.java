/*
 * Holds process-wide ad settings in one lazily created instance that callers reach through
 * getInstance(). Most setters return the instance so calls can be chained, and several also
 * persist values through PreferenceStore under fixed keys. init() stores the Application the first
 * time a non-null one is passed and reloads the load-failure wait from preferences, so a wait
 * saved by setLoadFailureWaitMs survives restarts. Interstitial frequency uses wall-clock
 * timestamps kept in preferences. Per-id backoff uses elapsedRealtime in an in-memory map, which
 * is lost with the process.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import adlog.AdLog;
import app.ads2.RewardedAdWrapper;
import utils.PreferenceStore;

import com.studio.ads.models.AdsType;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class AdManager {
    /**
     * Set by init(). Several methods check it and skip their preference access while it is still
     * null.
     */
    private Application app;
    private boolean adsEnabled = true;
    /**
     * Separate from adsEnabled: canShowAds and isInterstitialFrequencyPassed consult this flag,
     * while adsEnabled is only read through isAdsEnabled.
     */
    private boolean adsDisabled;
    private boolean rewardEnabled;
    /**
     * Maps an ad id to the elapsedRealtime of its last markShown call. isAdInBackoff reads it, and
     * clearShown removes one id at a time.
     */
    private final HashMap<String, Long> lastShownTimes = new HashMap<>();
    private boolean splashEnabled;
    private boolean bannerEnabled;
    /**
     * Backoff window in ms for isAdInBackoff. It stays 5000 until init or setLoadFailureWaitMs
     * replaces it.
     */
    private long loadFailureWaitMs = 5000L;
    private RewardedAdWrapper rewardedAd;

    public final void setRewardEnabled(boolean rewardEnabled) {
        this.rewardEnabled = rewardEnabled;
    }

    public final AdManager setLoadFailureWaitMs(long ms) {
        loadFailureWaitMs = ms;
        // Persisted under the same key that init() reads, so the value is restored on the next
        // init.
        PreferenceStore.putLong(app, "waiting_time_when_load_failed", ms);
        return this;
    }

    public final AdManager setAdsEnabled(boolean enabled) {
        this.adsEnabled = enabled;

        return this;
    }

    public final AdManager setAdsDisabled(boolean disabled) {
        this.adsDisabled = disabled;

        return this;
    }

    public final AdManager setLogEnabled(boolean enabled) {
        AdLog.enabled = enabled;
        return this;
    }

    public final AdManager setSplashEnabled(boolean enabled) {
        this.splashEnabled = enabled;

        return this;
    }

    public final AdManager setBannerEnabled(boolean enabled) {
        this.bannerEnabled = enabled;

        return this;
    }

    public final boolean isAdsEnabled() {
        return adsEnabled;
    }


    public final boolean isAdsDisabled() {
        return adsDisabled;
    }

    public final boolean isRewardEnabled() {
        return rewardEnabled;
    }

    /**
     * True only when ads are not disabled, init() has run, and the consent manager for the app
     * reports that ads may be requested. The consent check is repeated on each call.
     */
    public final boolean canShowAds() {
        boolean canShowAds = false;
        if (!adsDisabled) {
            if (app != null){
                Application app = this.app;
                Intrinsics.checkNotNull(app);
                if (ConsentManager.companion.getInstance(app).canRequestAds()) {
                    canShowAds = true;
                }
            }
        }
        return canShowAds;
    }

    public final boolean isSplashEnabled() {
        return splashEnabled;
    }

    public final boolean isBannerEnabled() {
        return bannerEnabled;
    }

    /**
     * Wall-clock time of the last markInterstitialShown, or 0 before init or before any
     * interstitial was recorded. A 0 makes the frequency check pass at once.
     */
    private  long getInterstitialShowedTimestamp() {
        return app != null ? PreferenceStore.getLong(app, "interstitial_showed_timestamp", 0L).longValue() : 0;
    }

    public final AdManager init(Application application) {
        if (app == null && application != null) {
            app = application;
        }
        // Runs on every call, not only the first, so each init re-reads the stored wait. The 5000
        // default applies when nothing was stored.
        loadFailureWaitMs = PreferenceStore.getLong(app, "waiting_time_when_load_failed", 5000L).longValue();
        return this;
    }

    public final boolean isAppNull() {
        return app == null;
    }

    public final boolean isInterstitialFrequencyPassed() {
        // Passes once the stored cap has elapsed since the last recorded interstitial. The cap
        // defaults to 15 * 60 * 1000 = 900000 ms, so an interstitial recorded at time t passes
        // again at t + 900000.
        return (app != null && !adsDisabled) && (System.currentTimeMillis() - getInterstitialShowedTimestamp() >= PreferenceStore.getLong(this.app, "freq_cap_inter_in_ms", 15 * 60 * 1000L).longValue());
    }

    public final boolean isAdInBackoff(String str) {
        Intrinsics.checkNotNullParameter(str, "adId");
        // An id never marked is compared against 0, so it counts as in backoff only during the
        // first loadFailureWaitMs after boot. For example, with a wait of 5000 and an id marked at
        // elapsed 100000, this returns true until 105000.
        return SystemClock.elapsedRealtime() - (lastShownTimes.containsKey(str) ? lastShownTimes.get(str).longValue() : 0L) < loadFailureWaitMs;
    }

    public final void markShown(String str) {
        // Null ids are ignored rather than stored.
        if (str != null) {
            lastShownTimes.put(str, SystemClock.elapsedRealtime());
        }
    }

    public final void clearShown(String str) {
        if (str != null) {
            lastShownTimes.remove(str);
        }
    }

    /**
     * The cap and delay setters store their value only once init() has supplied the app. Before
     * that the call has no effect but still returns the instance.
     */
    public final AdManager setOpaFrequencyCap(long ms) {
        Application app = this.app;
        if (app != null) {
            PreferenceStore.putLong(app, "freq_cap_opa_in_ms", ms);
        }
        return this;
    }

    /**
     * Same as setAdsDisabled, but without the chaining return.
     */
    public final void setDisabledOverride(boolean disabled) {
        setAdsDisabled(disabled);
    }

    public final AdManager setInterFrequencyCap(long ms) {
        Application app = this.app;
        if (app != null) {
            PreferenceStore.putLong(app, "freq_cap_inter_in_ms", ms);
        }
        return this;
    }

    public final AdManager setInterOpaProgressDelay(long ms) {
        Application app = this.app;
        if (app != null) {
            PreferenceStore.putLong(app, "inter_opa_progress_delay_in_ms", ms);
        }
        return this;
    }

    public final AdManager setSplashDelay(long ms) {
        Application app = this.app;
        if (app != null) {
            PreferenceStore.putLong(app, "splash_delay_in_ms", ms);
        }
        return this;
    }

    /**
     * Loads the rewarded ad (ids of the "rewarded" placement) and shows it on arrival; the listener
     * hears the reward, or the failure.
     */
    public final void showRewardedAd(Activity activity, RewardedAdWrapper.RewardedAdListener listener) {
        if (activity == null) {
            return;
        }
        // The wrapper is created once and reused; later calls only refresh its ids. The listener
        // given at creation goes to the constructor, and each call's listener goes to loadAd.
        if (rewardedAd == null) {
            rewardedAd = new RewardedAdWrapper(activity, AdUnitManager.companion.getInstance().getIds(activity, AdsType.REWARDED), listener);
        } else {
            rewardedAd.setAdsIds(AdUnitManager.companion.getInstance().getIds(activity, AdsType.REWARDED));
        }
        rewardedAd.loadAd(activity, listener);
    }

    public final void markInterstitialShown() {
        Application app = this.app;
        if (app != null) {
            PreferenceStore.putLong(app, "interstitial_showed_timestamp", System.currentTimeMillis());
        }
    }

    /**
     * Static accessor that returns the single lazily built instance.
     */
    public static final class Companion {
        private final AdManager getLazyInstance() {
            return (AdManager) getInstanceHolder().getValue();
        }

        public final AdManager getInstance() {
            return getLazyInstance();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Built from AdManagerInstanceFactory.INSTANCE, whose invoke() creates the AdManager.
     */
    private static final Lazy<AdManager> instanceHolder = LazyKt.lazy(AdManagerInstanceFactory.INSTANCE);
    public static final Companion Companion = new Companion(null);

    public static final Lazy getInstanceHolder() {
        return instanceHolder;
    }

    /**
     * Shortcut for Companion.getInstance(); both return the same lazy instance.
     */
    public static final AdManager getInstance() {
        return Companion.getInstance();
    }
}
