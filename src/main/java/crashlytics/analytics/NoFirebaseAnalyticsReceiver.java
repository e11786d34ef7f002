package crashlytics.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;

/** Used when Firebase Analytics is unavailable: the event is not logged, only a debug message is written. */
public class NoFirebaseAnalyticsReceiver implements AnalyticsEventLogger {
  @Override
  public void logEvent(
      String name, Bundle parameters) {
    // Name and parameters are ignored. Each call only writes this debug line.
    Logger.getLogger().d("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
  }
}
