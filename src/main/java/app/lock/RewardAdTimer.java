/*
 * Keeps a rewarded-ad grant as timestamps in preferences: markRewardEarned stores the earn time
 * and a check time and sets the user VIP, and isRewardActive treats the grant as live for four
 * hours from the earn time. Once expired, or when checkRewardExpiry finds a check time later than
 * the current clock, clearRewardTimestamp zeroes the earn time and asks BillingManager to query
 * purchases. One instance is made through Companion.getInstance; its init must run first, since
 * every other method reads appContext.
 */
package app.lock;

import android.content.Context;

import utils.PreferenceStore;

import ads.config.EventTracker;

import app.billing.BillingManager;
import app.billing.UserManager;

public final class RewardAdTimer {

    public static final Companion Companion = new Companion();
    /**
     * volatile so the unlocked first read in Companion.getInstance sees a fully built instance.
     */
    private static volatile RewardAdTimer instance;
    /**
     * Application context set by init; null before it.
     */
    private Context appContext;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Double-checked: an unlocked read, then a second read while holding the Companion's lock.
         * The context of later calls is ignored once an instance exists.
         */
        public final RewardAdTimer getInstance(Context context) {
            RewardAdTimer instance = RewardAdTimer.getInstance();
            if (instance == null) {
                synchronized (this) {
                    instance = RewardAdTimer.getInstance();
                    if (instance == null) {
                        instance = new RewardAdTimer().init(context);
                        RewardAdTimer.setInstance(instance);
                    }
                }
            }
            return instance;
        }
    }

    public static RewardAdTimer getInstance() {
        return instance;
    }

    public static void setInstance(RewardAdTimer rewardAdTimer) {
        instance = rewardAdTimer;
    }

    public final RewardAdTimer init(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        return this;
    }

    public final void markRewardEarned(Context context) {
        PreferenceStore.putLong(this.appContext, "EARNED_REWARD_AD_TIMESTAMP", System.currentTimeMillis());
        // The check time is the earn time, so only a clock set back before it clears the reward.
        PreferenceStore.putLong(this.appContext, "FREQ_CHECK_TIMESTAMP", System.currentTimeMillis());
        UserManager.Companion.getInstance(context).setVip(true);
    }

    public final boolean isRewardActive() {
        Long rewardTimestamp = PreferenceStore.getLong(this.appContext, "EARNED_REWARD_AD_TIMESTAMP", 0L);
        // Zero is what clearRewardTimestamp stores, meaning no reward.
        if (rewardTimestamp != null && rewardTimestamp.longValue() == 0) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // An earned reward stays active for four hours
        if (rewardTimestamp.longValue() > 0 && currentTimeMillis - rewardTimestamp.longValue() < 14400000) {
            return true;
        }
        clearRewardTimestamp(this.appContext);
        return false;
    }

    /**
     * Records now as the check time and then re-evaluates, which may clear an expired reward.
     */
    public final void updateFreqCheckTimestamp() {
        PreferenceStore.putLong(this.appContext, "FREQ_CHECK_TIMESTAMP", System.currentTimeMillis());
        isRewardActive();
    }

    public final void clearRewardTimestamp(Context context) {
        // Preferences are written through appContext; the passed context is used only for
        // BillingManager.
        PreferenceStore.putLong(this.appContext, "EARNED_REWARD_AD_TIMESTAMP", 0L);
        BillingManager.Companion.getInstance(context).queryPurchasesWhenReady();
    }

    public final void checkRewardExpiry() {
        Long rewardTimestamp = PreferenceStore.getLong(this.appContext, "EARNED_REWARD_AD_TIMESTAMP", 0L);
        Long freqCheckTimestamp = PreferenceStore.getLong(this.appContext, "FREQ_CHECK_TIMESTAMP", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // Acts only while a reward is stored. With a stored check time of 1,000,000 and a clock of
        // 900,000, the reward is cleared and the event logged.
        if (rewardTimestamp.longValue() > 0) {
            // A check time in the future means the device clock was set back
            if (freqCheckTimestamp.longValue() > currentTimeMillis) {
                clearRewardTimestamp(this.appContext);
                EventTracker.logEvent("clear_reward_when_kill_app_change_time");
            }
        }
    }
}
