// Stand-in for Google Mobile Ads' InterstitialAd: not the real library; load() hands back a plain
// placeholder ad and show() runs the full-screen callbacks, as PlaceholderAd tells.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlaceholderAd;

public abstract class InterstitialAd extends PlaceholderAd {

    InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        deliver(loadCallback, new Placeholder(adUnitId));
    }

    public abstract void show(Activity activity);

    private static final class Placeholder extends InterstitialAd {
        Placeholder(String adUnitId) {
            super(adUnitId);
        }

        @Override
        public void show(Activity activity) {
            showPlaceholder(activity, null);
        }
    }
}
