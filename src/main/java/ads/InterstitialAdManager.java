package ads;

import android.app.Application;

import app.ads.AdManager;
import app.ads2.AdListener2;
import app.ads2.InterstitialAdWrapper;

import com.studio.ads.models.AdsType;

import java.util.List;

/**
 * Loads the interstitial of a session ahead of time (BaseApplication.initFullScreenAds, once
 * consent allows ads), so that the next screen asking AdHelper for an interstitial gets a loaded
 * one.
 */
public final class InterstitialAdManager {
    private static InterstitialAdManager instance;

    /**
     * Key of the session (the hash of the screen that asked for the load); its AdHelper callback is
     * told when this interstitial closes.
     */
    private int adUnitIndex;
    private String adIds = "";
    private String customAdIds = "";
    private InterstitialAdWrapper preloaded;

    private InterstitialAdManager() {
    }

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public InterstitialAdManager setAdUnitIndex(int adUnitIndex) {
        this.adUnitIndex = adUnitIndex;
        return this;
    }

    public InterstitialAdManager setAdIds(String adIds) {
        this.adIds = adIds;
        return this;
    }

    public InterstitialAdManager setCustomAdIds(String customAdIds) {
        this.customAdIds = customAdIds;
        return this;
    }

    /**
     * Starts loading unless ads cannot be shown; the callback, if any, hears whether it loaded.
     */
    public synchronized void load(Application application, AppPaths callback) {
        if (application == null || !AdManager.getInstance().canShowAds()) {
            if (callback != null) {
                callback.onLoadFinished(false);
            }
            return;
        }
        List<String> ids = AdsConfigurator.idsOf(AdsConfigurator.parse(adIds, customAdIds), AdsType.INTERSTITIAL);
        if (preloaded == null) {
            preloaded = new InterstitialAdWrapper(application, ids);
        } else {
            preloaded.setAdsIds(ids);
        }
        final int session = adUnitIndex;
        preloaded.setListener(new AdListener2() {
            // The wrapper reports a loaded ad with onAdImpression.
            @Override
            public void onAdImpression() {
                if (callback != null) {
                    callback.onLoadFinished(true);
                }
            }

            @Override
            public void onAdLoadFailed(int error) {
                if (callback != null) {
                    callback.onLoadFinished(false);
                }
            }

            @Override
            public void onAdClosed() {
                AdHelper.getInstance().dispatchAdClosed(session);
            }
        });
        preloaded.requestLoad();
    }

    /**
     * Hands over the preloaded interstitial if it has loaded; it is then no longer kept here.
     */
    public synchronized InterstitialAdWrapper takeLoaded() {
        if (preloaded != null && preloaded.isAdLoaded()) {
            InterstitialAdWrapper loaded = preloaded;
            preloaded = null;
            return loaded;
        }
        return null;
    }

    public synchronized void release() {
        if (preloaded != null) {
            preloaded.destroy();
            preloaded = null;
        }
    }
}
