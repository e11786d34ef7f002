/*
 * Sends ad events to a set of listeners held in a mutable hash map under string keys. Each notify
 * method walks the map's values in unspecified order, skips null entries and calls the matching
 * callback. There is no broadcast for the close or open events.
 */
package app.ads2;

import java.util.Collection;
import java.util.HashMap;

public abstract class AdListenerGroup {
    /**
     * Keys let a caller replace or remove its own listener. getListeners returns this live map, so
     * listeners are registered by changing the map directly.
     */
    private HashMap<String, AdListener2> listeners = new HashMap<>();

    public HashMap<String, AdListener2> getListeners() {
        return this.listeners;
    }

    public void notifyAdLoaded() {
        // Any exception, including one thrown by a listener, silently ends the loop, so listeners
        // after the one that threw miss this event.
        try {
            Collection<AdListener2> values = getListeners().values();
            for (AdListener2 adListener : values) {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        } catch (Exception unused) {
        }
    }

    public void notifyAdLoadFailed(int error) {
        try {
            Collection<AdListener2> values = getListeners().values();
            for (AdListener2 adListener : values) {
                if (adListener != null) {
                    adListener.onAdLoadFailed(error);
                }
            }
        } catch (Exception unused) {
        }
    }

    public void notifyAdClicked() {
        try {
            Collection<AdListener2> values = getListeners().values();
            for (AdListener2 adListener : values) {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        } catch (Exception unused) {
        }
    }

    public void notifyAdImpression() {
        try {
            Collection<AdListener2> values = getListeners().values();
            for (AdListener2 adListener : values) {
                if (adListener != null) {
                    adListener.onAdImpression();
                }
            }
        } catch (Exception unused) {
        }
    }
}
