package common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import utils.Logger;

/**
 * Small shared helpers: empty checks, toasts, MD5 names, dates, service state and file uris.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The first element; throws NoSuchElementException when the collection is empty. */
    public static <T> T first(Iterable<T> items) {
        Iterator<T> iterator = items.iterator();
        return iterator.next();
    }

    /** Lowercase hex MD5 of the UTF-8 bytes, 32 characters; null if MD5 is unavailable. */
    public static String encryptMD5(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(String.valueOf(input).getBytes(StandardCharsets.UTF_8));
            return String.format(Locale.US, "%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }

    /** The stored form of a passcode or a key: its MD5 (lowercase hex). */
    public static String hash(String input) {
        return encryptMD5(input);
    }

    /**
     * Base64 of the UTF-8 bytes with every "/" written as "--", so the result is a valid file name.
     * MappingMigrator.decodeBase64Path turns it back.
     */
    public static String encodeName(String name) {
        String encoded = Base64.encodeToString(String.valueOf(name).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return encoded.replaceAll("/", "--");
    }

    /** A date in the device's date and time format. */
    public static String formatDate(Context context, long timeMillis) {
        Date date = new Date(timeMillis);
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    public static String formatDate(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String formatTime(long timeMillis, String pattern) {
        return formatDate(timeMillis, pattern);
    }

    /** A content uri from the app's FileProvider; null when the path is outside its roots. */
    public static Uri getUriForPath(Context context, String path) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the screen on while the activity is active, and lets it sleep again otherwise. */
    public static void setActive(Activity activity, boolean active) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (active) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        if (context != null) {
            showToast(context, context.getString(resId), duration);
        }
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /** Shows on the main thread, so services and worker threads may call it. */
    public static void showToast(Context context, String message, int duration) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, message, duration).show());
        }
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(Context context, int resId, int duration) {
        showToast(context, resId, duration);
    }
}
