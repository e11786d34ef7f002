// Stand-in for Google Mobile Ads' RewardItem: not the real library; the reward a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
