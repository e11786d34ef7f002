/*
 * Sends every log call to android.util.Log under one tag; the many method names map onto four
 * priorities: debug, info, warn and error. All of them end in write, which holds the enabled check
 * and the Throwable formatting.
 */
package utils;

import android.util.Log;

/**
 * The app's one log helper. Every method takes a message or a Throwable; a Throwable is logged with
 * its stack trace. Nothing is written once {@link #enabled} is false.
 */
public class Logger {
    private static final String TAG = "AppLock";

    /**
     * Public and static, so any code can turn all logging off or back on at once.
     */
    public static boolean enabled = true;

    public static void log(Object message) {
        write(Log.DEBUG, message);
    }

    public static void d(Object message) {
        write(Log.DEBUG, message);
    }

    public static void debug(Object message) {
        write(Log.DEBUG, message);
    }

    public static void logDebug(Object message) {
        write(Log.DEBUG, message);
    }

    public static void info(Object message) {
        write(Log.INFO, message);
    }

    public static void logInfo(Object message) {
        write(Log.INFO, message);
    }

    public static void logMessage(Object message) {
        write(Log.INFO, message);
    }

    public static void warn(Object message) {
        write(Log.WARN, message);
    }

    public static void logWarning(Object message) {
        write(Log.WARN, message);
    }

    public static void e(Object message) {
        write(Log.ERROR, message);
    }

    public static void error(Object message) {
        write(Log.ERROR, message);
    }

    public static void logError(Object message) {
        write(Log.ERROR, message);
    }

    public static void logException(Object message) {
        write(Log.ERROR, message);
    }

    public static void logThrowable(Object message) {
        write(Log.ERROR, message);
    }

    private static void write(int priority, Object message) {
        if (!enabled) {
            return;
        }
        if (message instanceof Throwable) {
            Throwable t = (Throwable) message;
            // A Throwable with no message logs the text "null" followed by its stack trace.
            Log.println(priority, TAG, String.valueOf(t.getMessage()) + "\n" + Log.getStackTraceString(t));
        } else {
            // A null message logs the text "null".
            Log.println(priority, TAG, String.valueOf(message));
        }
    }
}
