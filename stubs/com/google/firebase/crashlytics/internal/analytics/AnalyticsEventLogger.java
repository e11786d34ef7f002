// Stand-in for Firebase Crashlytics' AnalyticsEventLogger (firebase-crashlytics): not the real
// library; logs a Crashlytics event to Firebase Analytics.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventLogger {
    void logEvent(String name, Bundle params);
}
