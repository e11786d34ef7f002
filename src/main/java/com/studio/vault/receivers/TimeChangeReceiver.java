package com.studio.vault.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lock.RewardAdTimer;

/**
 * Keeps the rewarded-ad VIP window honest against clock changes. Every minute tick moves the check
 * time to now (and ends an expired reward); when the time or zone is changed by hand, a check time
 * left in the future means the clock was set back, and the reward is cleared.
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        RewardAdTimer timer = RewardAdTimer.Companion.getInstance(context);
        switch (intent.getAction()) {
            case Intent.ACTION_TIME_TICK:
                timer.updateFreqCheckTimestamp();
                break;
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_TIMEZONE_CHANGED:
                timer.checkRewardExpiry();
                break;
            default:
                break;
        }
    }
}
