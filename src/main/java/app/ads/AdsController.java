package app.ads;

import ads.AdHelper;
import ads.InterstitialAdManager;

/**
 * Releases all loaded ads at once: after a consent reset (ads loaded under the old consent must
 * go) and before the app restarts itself.
 */
public final class AdsController {
    public static final Companion Companion = new Companion();
    private static AdsController instance;

    private boolean restarting;

    private AdsController() {
    }

    public static final class Companion {
        private Companion() {
        }

        public AdsController getInstance() {
            synchronized (AdsController.class) {
                if (instance == null) {
                    instance = new AdsController();
                }
                return instance;
            }
        }
    }

    public void onConsentReset() {
        release();
    }

    /**
     * Destroys every banner and interstitial and forgets the session callbacks.
     */
    public void release() {
        AdUnitManager.companion.getInstance().release();
        AdHelper.getInstance().releaseAll();
        InterstitialAdManager.getInstance().release();
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }
}
