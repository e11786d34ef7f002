/*
 * Reads and writes ad-caching, frequency-cap and consent-debug settings in the preference store
 * under fixed keys, returning a default when a key is unset. The getters are static and take only
 * a Context, while the setters are called through the single INSTANCE. Each setter writes the same
 * key its matching getter reads, so a stored value is what that getter later returns. Two setters
 * also forward their flag to the shared AdManager.
 */
package ads.config;

import android.content.Context;

import app.ads.AdManager;

import utils.PreferenceStore;

public final class CacheSettings {
    public static final CacheSettings INSTANCE = new CacheSettings();

    private CacheSettings() {
    }

    /**
     * Only the inter-OPA frequency-cap key goes through this, so both its getter and setter use
     * "test_freq_cap_inter_opa_in_minute".
     */
    private final String withTestPrefix(String key) {
        return "test_" + key;
    }

    public static final boolean isTestCacheAdTime(Context context) {
        Boolean enabled = PreferenceStore.getBoolean(context, "test_cache_ad_time", false);

        // The stored flag is read, but test cache timing always stays off
        enabled.booleanValue();
        return false;
    }

    public static final long getCacheAdTimeInAppHours(Context context) {
        return PreferenceStore.getLong(context, "cache_ad_time_in_app_in_hours", 1L);
    }

    public static final long getCacheAdTimeOutsideHours(Context context) {
        return PreferenceStore.getLong(context, "cache_ad_time_outside_in_hours", 1L);
    }

    public static final boolean isCacheAdInAppEnabledSetting(Context context) {
        return PreferenceStore.getBoolean(context, "cache_ad_in_app_enable", true);
    }

    public static final boolean isCacheAdOutsideEnabledSetting(Context context) {
        return PreferenceStore.getBoolean(context, "cache_ad_outside_enable", true);
    }

    public final long getFreqCapInterOpaMs(Context context) {
        // The value is used as milliseconds despite the key name: the fallback 900000 ms is 15
        // minutes.
        return PreferenceStore.getLong(context, withTestPrefix("freq_cap_inter_opa_in_minute"), 900000L);
    }

    public static final int getConsentDebugGeography(Context context) {
        Integer num = PreferenceStore.getInt(context, "ConsentDebugGeography", 2);
        // Only a stored 1 is kept; null or any other value, such as 0 or 3, maps to 2.
        return (num != null && num.intValue() == 1) ? 1 : 2;
    }

    public final void setFreqCapInterOpaMs(Context context, long timeMs) {
        PreferenceStore.putLong(context, withTestPrefix("freq_cap_inter_opa_in_minute"), timeMs);
    }

    public final void setConsentDebugGeography(Context context, int geography) {
        PreferenceStore.putInt(context, "ConsentDebugGeography", geography);
    }

    public final void setCacheAdInAppEnabled(Context context, boolean enabled) {
        PreferenceStore.putBoolean(context, "cache_ad_in_app_enable", enabled);
        // After saving, the same flag is passed to the shared AdManager instance.
        AdManager.Companion.getInstance().setAdsEnabled(enabled);
    }

    public final void setCacheAdOutsideEnabled(Context context, boolean enabled) {
        PreferenceStore.putBoolean(context, "cache_ad_outside_enable", enabled);
    }

    public final void setCacheAdTimeInAppHours(Context context, long hours) {
        PreferenceStore.putLong(context, "cache_ad_time_in_app_in_hours", hours);
    }

    public final void setCacheAdTimeOutsideHours(Context context, long hours) {
        PreferenceStore.putLong(context, "cache_ad_time_outside_in_hours", hours);
    }

    public final void setTestCacheAdTime(Context context, boolean enabled) {
        PreferenceStore.putBoolean(context, "test_cache_ad_time", enabled);
        AdManager.Companion.getInstance().setRewardEnabled(enabled);
    }
}
