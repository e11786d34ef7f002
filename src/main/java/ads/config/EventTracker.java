/*
 * Sends named events to Firebase Analytics only when the application instance exists and the
 * remote config's events flag is on. That flag reads true while no remote config object has been
 * set up, and the holder creates the config object on first use. An exception raised while logging
 * is printed rather than thrown to the caller.
 */
package ads.config;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.studio.vault.BaseApplication;

public final class EventTracker {
    public static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static final void logEvent(String eventName) {
        try {
            BaseApplication context = BaseApplication.getInstance();
            if (context != null && RemoteAdConfig.holder.getInstance().isFirebaseEventsEnabled()) {
                FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logEventWithValue(String eventName, String value) {
        try {
            BaseApplication context = BaseApplication.getInstance();
            if (context != null && RemoteAdConfig.holder.getInstance().isFirebaseEventsEnabled()) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = null;
                // A null value sends the event with no parameters; otherwise the value goes under
                // "extra_value".
                if (value != null) {
                    bundle = new Bundle();
                    bundle.putString("extra_value", value);
                }
                firebaseAnalytics.logEvent(eventName, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
