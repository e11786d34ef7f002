// Part of the Google Mobile Ads stand-in, not a type of the real library: what the placeholder
// InterstitialAd and RewardedAd share. The ad is handed back at once on the main thread (or
// onAdFailedToLoad while AdRequest.failLoads is set); a show runs the full-screen callbacks in order
// on the main thread (showed, impression, the reward if any, dismissed). An ad shows once; a second
// show, or a show on a finishing activity, fails to show and gives no reward.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class PlaceholderAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected PlaceholderAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static <T> void deliver(AdLoadCallback<T> loadCallback, T ad) {
        final LoadAdError error = AdRequest.failLoads
                ? new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads") : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showPlaceholder(Activity activity, Runnable reward) {
        final boolean reused = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback cb = callback;
            if (reused || activity == null || activity.isFinishing() || activity.isDestroyed()) {
                if (cb != null) {
                    cb.onAdFailedToShowFullScreenContent(reused
                            ? new AdError(FullScreenContentCallback.ERROR_CODE_AD_REUSED, "The ad has already been shown.", "com.google.android.gms.ads")
                            : new AdError(FullScreenContentCallback.ERROR_CODE_APP_NOT_FOREGROUND, "The app is not in the foreground.", "com.google.android.gms.ads"));
                }
                return;
            }
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
            }
            if (reward != null) {
                reward.run();
            }
            if (cb != null) {
                cb.onAdDismissedFullScreenContent();
            }
        });
    }
}
