/*
 * Ad lifecycle callbacks with empty default bodies, so subclasses override only the events they
 * need.
 */
package app.ads2;

public abstract class AdListener2 {
    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdLoadFailed(int error) {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
