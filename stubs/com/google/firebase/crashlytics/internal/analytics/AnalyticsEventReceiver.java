// Stand-in for Firebase Crashlytics' AnalyticsEventReceiver (firebase-crashlytics): not the real
// library; a receiver of Firebase Analytics events.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventReceiver {
    void onEvent(String name, Bundle params);
}
