package app.ads;

import ae.l_2;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

import androidx.core.app.m_2;
import androidx.core.app.q_2;

import com.blankj.utilcode.util.NetworkUtils;

import app.adlog.AdLog;
import app.ads2.BannerAdController;

import java.util.List;

public final class AdNotifier {
    public static final AdNotifier INSTANCE = new AdNotifier();

    private AdNotifier() {
    }

    @SuppressLint("MissingPermission")
    public static final void showTestNotification(Context context, String str, String str2, int i) {
        l_2.e(str, "title");
        l_2.e(str2, "content");
        // Runs only with a non-null context and splash enabled on the shared AdManager.
        if (context != null && AdManager.Companion.getInstance().isSplashEnabled()) {
            new m_2.e_2(context, "test_notify")
                    .m(str).l(str2)
                    .z(new m_2.c_2().h(str2))
                    .x(AdsDrawables.notificationIcon)
                    .w(true)
                    .e(true)
                    .f("test_notify");
            INSTANCE.createTestChannel(context);
        }
    }

    public static void showTestNotificationDefault(Context context, String str, String str2, int i, int i2, Object obj) {
        // When bit 8 of i2 is set, i becomes 1002; obj is ignored.
        if ((i2 & 8) != 0) {
            i = 1002;
        }
        showTestNotification(context, str, str2, i);
    }

    private final void createTestChannel(Context context) {
        // Notification channels need API 26 or higher.
        if (Build.VERSION.SDK_INT >= 26 && q_2.f(context).h("test_notify") == null) {
            h4.g_2.a();
            NotificationChannel channel = com.blankj.utilcode.util.l_2.a("test_notify", "App test", 3);
            // Sound, vibration, lights and badge are all turned off for this channel.
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            q_2.f(context).e(channel);
        }
    }

    public static final void preloadAds(Context context, boolean z) {
        l_2.e(context, "context");
        AdLog.d("checkAndPreInitAds");
        AdManager companion = AdManager.Companion.getInstance();
        // In-app preloading needs canShowAds, isAdsEnabled and a network connection.
        boolean canShowAds = companion.canShowAds() && companion.isAdsEnabled() && NetworkUtils.isConnected();
        showTestNotificationDefault(context, "AppLock - Cache Ads", "Start check & load Ad in-app = " + canShowAds, 0, 8, null);
        if (canShowAds) {
            for (BannerAdController bannerAdController : (List<BannerAdController>) nd.n_2.j(AdUnitManager.companion.getInstance().getPrimaryInAppAd(context), AdUnitManager.companion.getInstance().getSecondaryInAppAd(context))) {
                // Nulls and controllers that are already ready are skipped, so loaded ads are not
                // loaded again.
                if (bannerAdController != null && !bannerAdController.isReady()) {
                    BannerAdController.load(bannerAdController, null, 1, null);
                }
            }
            for (BannerAdController bannerAdController2 : (List<BannerAdController>) nd.n_2.d(AdUnitManager.companion.getInstance().getPreloadAd(context))) {
                if (bannerAdController2 != null && !bannerAdController2.isReady()) {
                    BannerAdController.preload(bannerAdController2, null, 1, null);
                }
            }
            // The extra in-app ad is preloaded only when z is true.
            if (z) {
                BannerAdController m = AdUnitManager.companion.getInstance().getExtraInAppAd(context);
                if (m != null && !m.isReady()) {
                    BannerAdController.preload(m, null, 1, null);
                }
            }
        }
    }

    public static final void preInitAdsForUnlockOtherApps(Context context) {
        l_2.e(context, "context");
        AdLog.d("checkAndPreInitAdsUnlockOtherApps");
        // Unlike preloadAds, this path does not check isAdsEnabled.
        boolean canShowAds = AdManager.Companion.getInstance().canShowAds() && NetworkUtils.isConnected();
        showTestNotification(context, "AppLock - Cache Ads", "Start check & load Ad outside = " + canShowAds, 1003);
        if (canShowAds) {
            BannerAdController o = AdUnitManager.companion.getInstance().getUnlockOtherAppsAd(context);
            if (o != null && !o.isReady()) {
                BannerAdController.load(o, null, 1, null);
            }
        }
    }
}
