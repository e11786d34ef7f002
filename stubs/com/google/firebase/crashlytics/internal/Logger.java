// Stand-in for Firebase Crashlytics' internal Logger (firebase-crashlytics): not the real library;
// writes to the log under the tag FirebaseCrashlytics.
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {
    public static final String TAG = "FirebaseCrashlytics";
    private static final Logger DEFAULT_LOGGER = new Logger(TAG);

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger() {
        return DEFAULT_LOGGER;
    }

    public void d(String text) {
        Log.d(tag, text);
    }

    public void i(String text) {
        Log.i(tag, text);
    }

    public void w(String text) {
        Log.w(tag, text);
    }
}
