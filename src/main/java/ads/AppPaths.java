package ads;

/**
 * Result of InterstitialAdManager.load: whether the interstitial loaded.
 */
public interface AppPaths {
    void onLoadFinished(boolean loaded);
}
