/*
 * Supplies ad and analytics settings from Firebase Remote Config, and falls back to fixed defaults
 * or stored preferences while no remote config object exists. The holder lazily creates one shared
 * instance. fetchConfig sets up Firebase on first use and starts a fetch-and-activate; on success,
 * applyConfigs copies the ad ID lists into preferences and starts ad initialisation. A fetching
 * flag stops a second fetch from starting while one is pending, and premium users skip the ad
 * setup. Every getter reads live values on each call, except the frequency cap captured at
 * construction.
 */
package ads.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import ads.AdsConfigurator;
import app.billing.UserManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.storevn.applock.R;
import com.studio.vault.BaseApplication;

import kotlin.text.StringsKt;

import utils.Logger;
import utils.PreferenceStore;

@SuppressLint("StaticFieldLeak")
public final class RemoteAdConfig {
    public static final InstanceHolder holder = new InstanceHolder();
    private static RemoteAdConfig instance;
    /**
     * Set in the constructor while remoteConfig is still null, so it holds the 600000 ms fallback
     * and does not change after a fetch.
     */
    private final long freqCapInterMs;
    private Context appContext;
    /**
     * True from the start of a fetch until its completion callback runs.
     */
    private boolean fetching;
    private FirebaseRemoteConfig remoteConfig;

    public RemoteAdConfig() {
        this.freqCapInterMs = getFreqCapInterMs();
    }

    public static final RemoteAdConfig getInstance() {
        return instance;
    }

    public static final void setInstance(RemoteAdConfig remoteAdConfig) {
        instance = remoteAdConfig;
    }

    private static final void onFetchComplete(RemoteAdConfig config, Task<Boolean> task) {
        // The flag is cleared before the result is checked, so a failed fetch does not block the
        // next fetchConfig call.
        config.fetching = false;
        if (task.isSuccessful()) {
            Logger.logDebug("Fetch Successful");
            config.applyConfigs();
        } else {
            Logger.logDebug("Fetch Failed");
        }
    }

    public static final RemoteAdConfig get() {
        return holder.getInstance();
    }

    private final boolean initRemoteConfig(Context context) {
        try {
            // The application context is kept instead of the passed one because this object lives
            // in a static field.
            this.appContext = context.getApplicationContext();
            FirebaseApp.initializeApp(context);
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            this.remoteConfig = config;

            // Firebase reuses fetched values for up to 3600 seconds before fetching again, and
            // defaults come from the bundled XML resource.
            FirebaseRemoteConfigSettings extra = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();

            if (config != null) {
                config.setConfigSettingsAsync(extra);
                config.setDefaultsAsync(R.xml.remote_config_defaults);
            }

            return true;
        } catch (Exception e) {
            // An exception is logged and reported as false, so fetchConfig returns without
            // starting a fetch.
            Logger.logException(e);
        }
        return false;
    }

    private final void applyConfigs() {
        if (this.appContext == null) {
            return;
        }
        // Premium users return here, so for them the ID lists are not stored and ads are not
        // initialised.
        if (UserManager.Companion.getInstance(this.appContext).isPremiumUser()) {
            return;
        }
        PreferenceStore.putString(this.appContext, "ads_id_list", getAdsIdList());
        PreferenceStore.putString(this.appContext, "custom_ads_id_list", getCustomAdsIdList());

        BaseApplication.initAds(BaseApplication.getInstance());
        BaseApplication context = BaseApplication.getInstance();
        if (context != null) {
            String storedAdsIdList = PreferenceStore.getString(this.appContext, "ads_id_list", "ADMOB-2, ADMOB-1, ADMOB-0");

            // "true ^" negates the comparison, making this true only when the remote list and the
            // stored list differ.
            boolean shouldUpdateConfig = true ^ (TextUtils.equals(getAdsIdList(), storedAdsIdList));

            AdsConfigurator.Registry registry = AdsConfigurator.registry;

            // The ad registry is given both ID lists when it has no config yet or when the lists
            // differ.
            if (registry.getInstance().getConfig() == null || shouldUpdateConfig) {
                registry.getInstance().init(context).setAdsIdList(getAdsIdList()).setCustomAdsIdList(getCustomAdsIdList());
            }
        }
        Logger.logInfo(StringsKt.trimIndent("\n                setAdsConfigs:\n                AdsIdList: " + getAdsIdList() + "\n                CustomAdsIdList: " + getCustomAdsIdList() + "\n                FreqInterOPAInMs: " + this.freqCapInterMs + "\n                SplashDelayInMs: " + getSplashDelayMs() + "\n                InterOPAProgressDelayInMs: " + getInterOpaProgressDelayMs() + "\n                "));
    }

    // Fetch configuration from Firebase Remote Config
    public final void fetchConfig(Context context) {
        if (this.remoteConfig == null) {
            if (!initRemoteConfig(context)) {
                return;
            }
        }
        // If a fetch is already in progress this call does nothing; onFetchComplete clears the
        // flag.
        if (this.fetching) {
            return;
        }
        this.fetching = true;

        FirebaseRemoteConfig cfg = this.remoteConfig;
        if (cfg != null) {
            Task<Boolean> task = cfg.fetchAndActivate();
            if (task != null) {
                // The listener runs when the task finishes, whether it succeeded or failed, and
                // receives this instance.
                task.addOnCompleteListener(completedTask -> RemoteAdConfig.onFetchComplete(this, completedTask));
            }
        }
    }

    public static final class InstanceHolder {

        private InstanceHolder() {
        }

        /**
         * Creates the shared instance on the first call and returns that same instance afterwards.
         */
        public final RemoteAdConfig getInstance() {
            if (RemoteAdConfig.getInstance() == null) {
                RemoteAdConfig.setInstance(new RemoteAdConfig());
            }
            return RemoteAdConfig.getInstance();
        }
    }

    public final String getAdsIdList() {
        if (this.remoteConfig != null) {
            return this.remoteConfig.getString("ads_id_list");
        } else {
            // Before Firebase is set up, the list comes from preferences, which applyConfigs fills
            // after a successful fetch.
            return PreferenceStore.getString(this.appContext, "ads_id_list", "ADMOB-2, ADMOB-1, ADMOB-0");
        }
    }

    public final String getCustomAdsIdList() {
        if (this.remoteConfig != null) {
            return this.remoteConfig.getString("custom_ads_id_list");
        } else {
            return PreferenceStore.getString(this.appContext, "custom_ads_id_list", "");
        }
    }

    public final long getCacheAdTimeInAppMs() {
        long hours = this.remoteConfig != null ? this.remoteConfig.getLong("cache_ad_time_in_app_in_hours") : 1L;
        // Hours are converted to milliseconds: 2 hours gives 2 × 3600000 = 7200000 ms. A remote 0
        // gives 0 here, unlike the outside variant.
        return hours * 60 * 60 * 1000;
    }

    public final long getCacheAdTimeOutsideMs() {
        long hours = this.remoteConfig != null ? this.remoteConfig.getLong("cache_ad_time_outside_in_hours") : 1L;
        // A remote 0 is treated as 1 hour, giving 3600000 ms.
        if (hours == 0) {
            hours = 1;
        }
        return hours * 60 * 60 * 1000;
    }

    public final long getFreqCheckCacheAdMs() {
        long minutes = this.remoteConfig != null ? this.remoteConfig.getLong("freq_check_cache_ad_in_minutes") : 5L;
        // A remote 0 falls back to 5 minutes, giving 300000 ms.
        if (minutes == 0) {
            minutes = 5;
        }
        return minutes * 60 * 1000;
    }

    public final boolean isCacheAdInAppEnabled() {
        return this.remoteConfig != null ? this.remoteConfig.getBoolean("cache_ad_in_app_enable") : true;
    }

    public final boolean isCacheAdOutsideEnabled() {
        return this.remoteConfig != null ? this.remoteConfig.getBoolean("cache_ad_outside_enable") : true;
    }

    public final long getFreqCapInterMs() {
        // Minutes are converted to milliseconds: 10 minutes gives 600000 ms, which is also the
        // fallback.
        return this.remoteConfig != null ? this.remoteConfig.getLong("freq_cap_inter_in_minute") * 60 * 1000 : 600000L;
    }

    public final long getCachedFreqCapInterMs() {
        return this.freqCapInterMs;
    }

    public final long getSplashDelayMs() {
        return this.remoteConfig != null ? this.remoteConfig.getLong("splash_delay_in_ms") : 3000L;
    }

    public final long getInterOpaProgressDelayMs() {
        return this.remoteConfig != null ? this.remoteConfig.getLong("inter_opa_progress_delay_in_ms") : 2000L;
    }

    public final boolean isFirebaseEventsEnabled() {
        return this.remoteConfig != null ? this.remoteConfig.getBoolean("firebase_events_enable") : true;
    }

    public final long getRateDialogCount() {
        return this.remoteConfig != null ? this.remoteConfig.getLong("count_to_show_rate_dialog") : 3L;
    }

    public final long getWaitingWhenLoadFailedMs() {
        return this.remoteConfig != null ? this.remoteConfig.getLong("waiting_when_load_ads_failed_in_ms") : 5000L;
    }
}
