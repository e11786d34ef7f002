/*
 * Shows diagnostic notifications and starts ad preloading. Test notifications appear only while
 * AdManager's splash flag is set, and they go to a silent "test_notify" channel that is created
 * when absent on Android O and later. The two preload entry points check ad eligibility and
 * network state, post a notification with the outcome, and then ask BannerAdController instances
 * from AdUnitManager to load if they are not ready yet.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.NetworkUtils;

import adlog.AdLog;
import app.ads2.BannerAdController;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AdNotifier {
    public static final AdNotifier INSTANCE = new AdNotifier();

    private AdNotifier() {
    }

    @SuppressLint("MissingPermission")
    public static final void showTestNotification(Context context, String title, String content, int notificationId) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(content, "content");
        // A null context or a cleared splash flag makes the call return without posting anything.
        if (context != null && AdManager.Companion.getInstance().isSplashEnabled()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "test_notify")
                    .setContentTitle(title).setContentText(content)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setSmallIcon(AdsDrawables.notificationIcon)
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setChannelId("test_notify");
            // On Android O and later the channel must exist before notify, or the notification is
            // not shown.
            INSTANCE.createTestChannel(context);
            NotificationManagerCompat.from(context).notify(notificationId, builder.build());
        }
    }

    /**
     * preloadAds passes mask 8, so each of its notifications reuses id 1002 and replaces the
     * previous one.
     */
    public static void showTestNotificationDefault(Context context, String title, String content, int notificationId, int defaultMask, Object unused) {
        // When bit 8 of defaultMask is set, notificationId becomes 1002; unused is ignored.
        if ((defaultMask & 8) != 0) {
            notificationId = 1002;
        }
        showTestNotification(context, title, content, notificationId);
    }

    private final void createTestChannel(Context context) {
        // Channels exist only from Android O. The lookup skips creation when the channel is
        // already registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && NotificationManagerCompat.from(context).getNotificationChannel("test_notify") == null) {
            NotificationChannel channel = new NotificationChannel("test_notify", "App test", NotificationManager.IMPORTANCE_DEFAULT);
            // Sound, vibration, lights and badge are all switched off, so these notifications stay
            // silent.
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            NotificationManagerCompat.from(context).createNotificationChannel(channel);
        }
    }

    public static final void preloadAds(Context context, boolean z) {
        Intrinsics.checkNotNullParameter(context, "context");
        AdLog.d("checkAndPreInitAds");
        AdManager companion = AdManager.Companion.getInstance();
        // Loading goes ahead only when consent allows ads, ads are enabled and a network
        // connection exists.
        boolean canShowAds = companion.canShowAds() && companion.isAdsEnabled() && NetworkUtils.isConnected();
        showTestNotificationDefault(context, "AppLock - Cache Ads", "Start check & load Ad in-app = " + canShowAds, 0, 8, null);
        if (canShowAds) {
            // The primary and secondary in-app controllers load the bottom format. Nulls and
            // controllers that already hold an ad are skipped, so no second request is made.
            for (BannerAdController bannerAdController : (List<BannerAdController>) CollectionsKt.listOf(AdUnitManager.companion.getInstance().getPrimaryInAppAd(context), AdUnitManager.companion.getInstance().getSecondaryInAppAd(context))) {
                if (bannerAdController != null && !bannerAdController.isAdReady()) {
                    bannerAdController.loadBottom(null);
                }
            }
            // The preload controller loads the medium format instead.
            for (BannerAdController bannerAdController2 : (List<BannerAdController>) CollectionsKt.listOf(AdUnitManager.companion.getInstance().getPreloadAd(context))) {
                if (bannerAdController2 != null && !bannerAdController2.isAdReady()) {
                    bannerAdController2.loadMedium(null);
                }
            }
            // When z is true, the extra in-app controller is loaded too, also in medium format.
            if (z) {
                BannerAdController m = AdUnitManager.companion.getInstance().getExtraInAppAd(context);
                if (m != null && !m.isAdReady()) {
                    m.loadMedium(null);
                }
            }
        }
    }

    public static final void preInitAdsForUnlockOtherApps(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AdLog.d("checkAndPreInitAdsUnlockOtherApps");
        // Unlike preloadAds, this path does not consult isAdsEnabled, and its notification uses id
        // 1003.
        boolean canShowAds = AdManager.Companion.getInstance().canShowAds() && NetworkUtils.isConnected();
        showTestNotification(context, "AppLock - Cache Ads", "Start check & load Ad outside = " + canShowAds, 1003);
        if (canShowAds) {
            BannerAdController o = AdUnitManager.companion.getInstance().getUnlockOtherAppsAd(context);
            if (o != null && !o.isAdReady()) {
                o.loadBottom(null);
            }
        }
    }
}
