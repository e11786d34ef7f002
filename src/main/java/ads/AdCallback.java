package ads;

/**
 * Called when the interstitial of the session it was registered for (AdHelper.registerCallback)
 * has closed.
 */
public interface AdCallback {
    void onAdClosed();
}
