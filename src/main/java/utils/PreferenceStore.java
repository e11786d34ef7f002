package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Key/value settings in the app's default SharedPreferences (the file that AppPrefs and the
 * preference listeners use too). {@link #init} keeps the application context, so later calls may
 * pass any context, or null.
 */
public class PreferenceStore {

    public enum Mode {
        /** The default SharedPreferences of the package. */
        MODE_DEFAULT
    }

    private static Context appContext;
    private static Mode mode = Mode.MODE_DEFAULT;

    public static void init(Context context, Mode storeMode) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mode = storeMode;
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context : appContext;
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static Long getLong(Context context, String key, Long defValue) {
        return prefs(context).getLong(key, defValue != null ? defValue : 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static Integer getInt(Context context, String key, Integer defValue) {
        return prefs(context).getInt(key, defValue != null ? defValue : 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        return prefs(context).getBoolean(key, defValue != null && defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Reads a value of the type of {@code defValue} (String, Boolean, Integer, Long or Float);
     * any other default gives the stored String.
     */
    public static Object get(Context context, String key, Object defValue) {
        SharedPreferences p = prefs(context);
        if (defValue instanceof Boolean) {
            return p.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return p.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return p.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return p.getFloat(key, (Float) defValue);
        }
        return p.getString(key, defValue != null ? defValue.toString() : null);
    }

    /** Stores a String, Boolean, Integer, Long or Float under its own type; null removes the key. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
