package adlog;

import android.util.Log;

/**
 * Logcat output of the ad code, under the tag "AdLog". Nothing is written while enabled is false
 * (AdManager.setLogEnabled), except errors.
 */
public final class AdLog {
    private static final String TAG = "AdLog";

    public static boolean enabled = true;

    private AdLog() {
    }

    public static void log(String message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void d(String message) {
        log(message);
    }

    public static void debug(String message) {
        log(message);
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
