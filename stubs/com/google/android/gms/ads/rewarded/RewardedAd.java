// Stand-in for Google Mobile Ads' RewardedAd: not the real library; load() hands back a plain
// placeholder ad and show() runs the full-screen callbacks, as PlaceholderAd tells, giving the
// reward (1 "reward") to the given listener.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.PlaceholderAd;

public abstract class RewardedAd extends PlaceholderAd {

    RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        deliver(loadCallback, new Placeholder(adUnitId));
    }

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);

    private static final class Placeholder extends RewardedAd {
        private final RewardItem reward = new RewardItem() {
            @Override
            public int getAmount() {
                return 1;
            }

            @Override
            public String getType() {
                return "reward";
            }
        };

        Placeholder(String adUnitId) {
            super(adUnitId);
        }

        @Override
        public void show(Activity activity, OnUserEarnedRewardListener listener) {
            showPlaceholder(activity, listener == null ? null : () -> listener.onUserEarnedReward(reward));
        }
    }
}
