package ads;

import android.content.Context;
import android.view.ViewGroup;

import app.ads.AdUnitManager;
import app.ads2.BannerAdController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Puts the banners into their containers: the bottom banner of the app's screens (show), the
 * banner of the lock screen over other apps (showBanner) and that of the app's own unlock screen
 * (loadBanner). A loaded banner is shown at once; otherwise one is loaded and shown when it
 * arrives. hide() takes every banner away, as for a premium user.
 */
public final class AdController {
    private static AdController instance;

    private final List<AdListener> listeners = new CopyOnWriteArrayList<>();

    private AdController() {
    }

    public static synchronized AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    public void show(ViewGroup container) {
        if (container != null) {
            loadBottom(AdUnitManager.companion.getInstance().getPrimaryInAppAd(container.getContext()), container);
        }
    }

    public void showBanner(ViewGroup container) {
        if (container != null) {
            loadBottom(AdUnitManager.companion.getInstance().getUnlockOtherAppsAd(container.getContext()), container);
        }
    }

    public void loadBanner(ViewGroup container) {
        if (container != null) {
            loadBottom(AdUnitManager.companion.getInstance().getSecondaryInAppAd(container.getContext()), container);
        }
    }

    public void hide() {
        AdUnitManager.companion.getInstance().release();
    }

    public void addListener(AdListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that the unlock-screen banner is ready to be shown.
     */
    public void notifyAdEvent() {
        for (AdListener listener : listeners) {
            listener.onAdEvent();
        }
    }

    private static void loadBottom(BannerAdController controller, ViewGroup container) {
        if (controller != null) {
            controller.loadBottom(container);
        }
    }
}
