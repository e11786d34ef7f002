package app.ads;

import android.content.Context;

import ads.AdController;
import ads.AdsConfigurator;
import ads.config.RemoteAdConfig;
import app.ads2.AdListener2;
import app.ads2.BannerAdController;

import com.studio.ads.models.AdsId;
import com.studio.ads.models.AdsType;

import java.util.EnumMap;
import java.util.List;

/**
 * One BannerAdController per banner placement, made on first use with that placement's ids from
 * AdsConfigurator (configured from RemoteAdConfig if nothing configured it yet). Each get refreshes
 * the controller's ids, so a new remote list takes effect on the next load.
 */
public final class AdUnitManager {
    public static final Companion companion = new Companion();
    private static AdUnitManager instance;

    private final EnumMap<AdsType, BannerAdController> controllers = new EnumMap<>(AdsType.class);

    private AdUnitManager() {
    }

    public static final class Companion {
        private Companion() {
        }

        public AdUnitManager getInstance() {
            synchronized (AdUnitManager.class) {
                if (instance == null) {
                    instance = new AdUnitManager();
                }
                return instance;
            }
        }
    }

    /** The bottom banner of the app's own screens. */
    public BannerAdController getPrimaryInAppAd(Context context) {
        return controllerFor(context, AdsType.BANNER_BOTTOM);
    }

    /** The banner of the app's own unlock screen. */
    public BannerAdController getSecondaryInAppAd(Context context) {
        return controllerFor(context, AdsType.BANNER_UNLOCK_APPLOCK);
    }

    /** The medium ad of empty screens. */
    public BannerAdController getExtraInAppAd(Context context) {
        return controllerFor(context, AdsType.BANNER_EMPTY_SCREEN);
    }

    /** The medium ad of the exit dialog, loaded ahead of time. */
    public BannerAdController getPreloadAd(Context context) {
        return controllerFor(context, AdsType.BANNER_EXIT_DIALOG);
    }

    /** The banner of the lock screen shown over other apps. */
    public BannerAdController getUnlockOtherAppsAd(Context context) {
        return controllerFor(context, AdsType.BANNER_UNLOCK_OTHER_APPS);
    }

    /**
     * The ids of a placement, from AdsConfigurator.
     */
    public List<String> getIds(Context context, AdsType type) {
        return AdsConfigurator.idsOf(config(context), type);
    }

    /**
     * Destroys every controller (their views leave the screen); the next get makes new ones.
     */
    public void release() {
        List<BannerAdController> all;
        synchronized (this) {
            all = new java.util.ArrayList<>(controllers.values());
            controllers.clear();
        }
        for (BannerAdController controller : all) {
            controller.destroyAd();
        }
    }

    private synchronized BannerAdController controllerFor(Context context, AdsType type) {
        if (context == null) {
            return null;
        }
        List<String> ids = getIds(context, type);
        BannerAdController controller = controllers.get(type);
        if (controller == null) {
            controller = new BannerAdController(context, ids);
            controllers.put(type, controller);
            if (type == AdsType.BANNER_UNLOCK_APPLOCK) {
                watchForUnlockScreen(controller);
            }
        } else {
            controller.setAdIds(ids);
        }
        return controller;
    }

    /**
     * A banner preloaded for the unlock screen while no screen shows it is announced through
     * AdController, so an open unlock screen can take it. The controllers report a loaded ad with
     * onAdImpression.
     */
    private static void watchForUnlockScreen(BannerAdController controller) {
        controller.getListeners().put(AdController.class.getName(), new AdListener2() {
            @Override
            public void onAdImpression() {
                if (controller.getContainer() == null) {
                    AdController.getInstance().notifyAdEvent();
                }
            }
        });
    }

    private static AdsId config(Context context) {
        AdsConfigurator configurator = AdsConfigurator.registry.getInstance();
        if (configurator.getConfig() == null) {
            RemoteAdConfig remoteAdConfig = RemoteAdConfig.get();
            configurator.init(context).setAdsIdList(remoteAdConfig.getAdsIdList()).setCustomAdsIdList(remoteAdConfig.getCustomAdsIdList());
        }
        return configurator.getConfig();
    }
}
