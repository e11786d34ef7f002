package app.adsutils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Creates an AdView of one size for an ad unit id and starts loading it; the listener hears the
 * result. The caller attaches the view once it has loaded.
 */
public final class AdLoader {

    private AdLoader() {
    }

    /** A 300x250 medium rectangle. */
    public static AdView loadMediumAdView(Context context, String adId, AdListener listener) {
        return load(context, adId, AdSize.MEDIUM_RECTANGLE, listener);
    }

    /** An anchored adaptive banner as wide as the screen. */
    public static AdView loadAdaptiveBanner(Context context, String adId, AdListener listener) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return load(context, adId, AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp), listener);
    }

    /** A 320x50 banner. */
    public static AdView loadNormalBanner(Context context, String adId, AdListener listener) {
        return load(context, adId, AdSize.BANNER, listener);
    }

    private static AdView load(Context context, String adId, AdSize adSize, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adId);
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
