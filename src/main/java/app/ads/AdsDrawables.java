package app.ads;

import com.storevn.applock.R;

/**
 * Drawables of the ad code.
 */
public final class AdsDrawables {
    /**
     * Small icon of the ad test notifications, the app's own notification icon.
     */
    public static final int notificationIcon = R.drawable.ic_notification;

    private AdsDrawables() {
    }
}
