package crashlytics.analytics;

import android.os.Bundle;

import crashlytics.logging.FirebaseLogger;

/** Used when Firebase Analytics is unavailable: the event is not logged, only a debug message is written. */
public class NoFirebaseAnalyticsReceiver implements AnalyticsEventListener {
  @Override
  public void onAnalyticsEvent(
      String name, Bundle parameters) {
    // Name and parameters are ignored. Each call only writes this debug line.
    FirebaseLogger.getLogger().debug("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
  }
}
