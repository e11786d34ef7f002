package notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import prefs.AppPrefs;

/**
 * State of the private-notification placeholders: one stable notification id per package and the
 * post time of the package's last hidden notification, in their own preferences file.
 */
public class NotificationPrefs {
    private static final String FILE = "private_notification_prefs";
    private static final String KEY_NEXT_ID = "next_id";
    private static final String ID_PREFIX = "id_";
    private static final String TIME_PREFIX = "time_";
    private static final String KEY_ENABLED = "show_private_msg_notification";
    /** Placeholder ids start here, clear of the services' foreground ids (113-118). */
    private static final int FIRST_ID = 1000;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The "show private message notification" setting (Settings screen): whether the placeholders
     * are posted. On by default. Taking notifications over is AppPrefs.isNotificationLockEnabled.
     */
    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /** The app lock's master switch: without it nothing is taken over. */
    public static boolean isServiceActive(Context context) {
        return AppPrefs.isLockEnabled(context);
    }

    /** Records the post time of the package's last hidden notification and gives it an id. */
    public static void markNotified(Context context, String packageName, long postTime) {
        getNotificationId(context, packageName);
        prefs(context).edit().putLong(TIME_PREFIX + packageName, postTime).apply();
    }

    /** The post time recorded by markNotified, 0 when none. */
    public static long getLastTimeStamp(Context context, String packageName) {
        return prefs(context).getLong(TIME_PREFIX + packageName, 0L);
    }

    /** The package's placeholder id, the same on every call; a new package gets the next free one. */
    public static synchronized int getNotificationId(Context context, String packageName) {
        SharedPreferences prefs = prefs(context);
        int id = prefs.getInt(ID_PREFIX + packageName, -1);
        if (id < 0) {
            id = prefs.getInt(KEY_NEXT_ID, FIRST_ID);
            prefs.edit().putInt(ID_PREFIX + packageName, id).putInt(KEY_NEXT_ID, id + 1).apply();
        }
        return id;
    }

    /** Every placeholder id handed out so far. */
    public static List<Integer> getNotificationIds(Context context) {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            if (entry.getKey().startsWith(ID_PREFIX) && entry.getValue() instanceof Integer) {
                ids.add((Integer) entry.getValue());
            }
        }
        return ids;
    }
}
