package ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import app.ads.AdManager;
import app.ads.AdUnitManager;
import app.ads2.AdListener2;
import app.ads2.BannerAdController;
import app.ads2.InterstitialAdWrapper;

import com.studio.ads.models.AdsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Ads of the screens, kept per session (the hash of the screen): its interstitial, and the callback
 * told when that interstitial closes. Also the medium ad of the exit dialog.
 */
public final class AdHelper {
    private static AdHelper instance;

    private final Map<Integer, AdCallback> callbacks = new HashMap<>();
    private final Map<Integer, InterstitialAdWrapper> interstitials = new HashMap<>();

    private AdHelper() {
    }

    public static synchronized AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    /**
     * The lock screen over other apps is gone: its banner leaves the window it was in.
     */
    public static void clear(Context context) {
        BannerAdController controller = AdUnitManager.companion.getInstance().getUnlockOtherAppsAd(context);
        if (controller != null) {
            controller.resetAd();
        }
    }

    /**
     * Shows the exit-dialog medium ad in the container, loading it first if none is ready.
     */
    public void loadNativeAdInto(Activity activity, ViewGroup container) {
        BannerAdController controller = getBannerController(activity);
        if (controller != null) {
            controller.loadMedium(container);
        }
    }

    /**
     * The controller of the exit-dialog medium ad.
     */
    public BannerAdController getBannerController(Activity activity) {
        return AdUnitManager.companion.getInstance().getPreloadAd(activity);
    }

    /**
     * The interstitial of the screen's session: the preloaded one if it has loaded, else a new one
     * for the interstitial ids; null when ads cannot be shown. When it closes, the callback
     * registered for the session is told.
     */
    public synchronized InterstitialAdWrapper createInterstitial(Activity activity) {
        if (activity == null || !AdManager.getInstance().canShowAds()) {
            return null;
        }
        final int session = activity.hashCode();
        InterstitialAdWrapper interstitial = InterstitialAdManager.getInstance().takeLoaded();
        if (interstitial == null) {
            List<String> ids = AdUnitManager.companion.getInstance().getIds(activity, AdsType.INTERSTITIAL);
            interstitial = new InterstitialAdWrapper(activity, ids);
        }
        interstitial.setListener(new AdListener2() {
            @Override
            public void onAdClosed() {
                dispatchAdClosed(session);
            }
        });
        InterstitialAdWrapper previous = interstitials.put(session, interstitial);
        if (previous != null && previous != interstitial) {
            previous.destroy();
        }
        return interstitial;
    }

    public synchronized void registerCallback(int session, AdCallback callback) {
        if (callback != null) {
            callbacks.put(session, callback);
        }
    }

    public synchronized void unregisterCallback(AdCallback callback) {
        Iterator<Map.Entry<Integer, AdCallback>> it = callbacks.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == callback) {
                it.remove();
            }
        }
    }

    /**
     * Ends a session: its interstitial is destroyed and its callback dropped. releaseBanners also
     * destroys the banners, for devices that keep their views alive otherwise.
     */
    public void releaseFor(int session, boolean releaseBanners) {
        InterstitialAdWrapper interstitial;
        synchronized (this) {
            callbacks.remove(session);
            interstitial = interstitials.remove(session);
        }
        if (interstitial != null) {
            interstitial.destroy();
        }
        if (releaseBanners) {
            AdUnitManager.companion.getInstance().release();
        }
    }

    /**
     * Ends every session.
     */
    public void releaseAll() {
        List<InterstitialAdWrapper> all;
        synchronized (this) {
            all = new ArrayList<>(interstitials.values());
            interstitials.clear();
            callbacks.clear();
        }
        for (InterstitialAdWrapper interstitial : all) {
            interstitial.destroy();
        }
    }

    public void dispatchAdClosed(int session) {
        AdCallback callback;
        synchronized (this) {
            callback = callbacks.get(session);
        }
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
