package app.adview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Puts a banner view into its container and shortens ad unit ids for the test notifications.
 */
public final class AdUtils {

    private AdUtils() {
    }

    /**
     * Empties the container, then adds the view to it, taking it out of an earlier parent first. A
     * null view only empties the container; a null container does nothing.
     */
    public static void attach(ViewGroup container, View adView) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        if (adView == null) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * The unit part of an id ("ca-app-pub-3940256099942544/6300978111" gives "6300978111"); an id
     * without "/" is returned as it is.
     */
    public static String formatAdId(String adId) {
        if (adId == null) {
            return "";
        }
        int slash = adId.lastIndexOf('/');
        return slash >= 0 ? adId.substring(slash + 1) : adId;
    }
}
