/*
 * Static helpers that check Android runtime and special permissions and open the system screens
 * where the user grants them. Checks branch on API level: below 23, storage and overlay count as
 * granted, and from 30, storage means all-files access. When given an Activity, the request
 * helpers start settings screens for result with fixed request codes (1002 overlay, 1108
 * all-files, 1109 usage access, 1110 notifications). From other contexts they start them in a new
 * task.
 */
package app.util2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.storevn.applock.R;
import com.studio.vault.ui.guide.UsageAccessTipActivity;

import prefs.AppPrefs;
import utils.Logger;

public class PermissionUtils {

    public static boolean hasStoragePermission(Context context) {
        // Below API 23 these permissions are granted at install, so the check passes without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the answer depends only on all-files access, not on the two runtime
            // permissions below.
            return Environment.isExternalStorageManager();
        }

        // For API 23 to 29, read and write must both be granted; either one alone gives false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestNotificationPermissionIfNeeded(Activity activity) {
        // The prompt is skipped below API 33, when the permission is already granted, or once the
        // guide flag is set (PermissionGrantDialog sets it after both of its grants).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || hasNotificationPermission(activity)
                || AppPrefs.isPermissionGuideShown(activity)) {
            return;
        }
        PermissionUtils.requestNotificationPermission(activity);
    }

    @TargetApi(33)
    public static boolean hasNotificationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBatteryOptimizationIgnored(Context context) {
        // Starts as true, so a null context or an API below 23 both report battery optimization as
        // ignored.
        boolean ignored = true;
        if (context != null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                ignored = false;
            }
        }
        return ignored;
    }

    public static boolean hasUsageAccess(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0);

            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Reads the usage-stats app-op for this app's own uid; only mode 0 counts as access,
            // and any other mode gives false.
            int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", app.uid, app.packageName);
            return mode == 0;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(e);
            return false;
        }
    }

    private static void openUsageAccessTip(Context context) {
        startUsageAccessTipActivity(context);
    }

    public static void requestAllFilesAccess(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Tries the per-app all-files settings page first; if starting it throws, the general
            // all-files list opens instead, and a failure there is not caught. Below API 30
            // nothing happens.
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", activity.getPackageName())));
                activity.startActivityForResult(intent, 1108);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivityForResult(intent, 1108);
            }
        }
    }

    @TargetApi(33)
    public static void requestNotificationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                1110);
    }

    private static void startUsageAccessTipActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, UsageAccessTipActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Tells NotificationService that a package's stored notifications are gone, so it drops that
     * package's placeholder notification.
     */
    public static void onNotificationsDeleted(Context context, String packageName) {
        Intent intent = new Intent("action_private_notification_deleted");
        intent.putExtra("EXTRA_PACKAGE_NAME", packageName);
        // Sent through LocalBroadcastManager, so only receivers registered in this process get it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @TargetApi(21)
    public static void openUsageAccessSettings(final Context context) {
        // A null context is ignored: no settings screen and no tip are shown.
        if (context == null) {
            return;
        }

        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // If no activity handles the usage access action, general settings open instead; the
            // tip below is scheduled in both cases.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 1109);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                if (!(context instanceof Activity)) {
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(settingsIntent);
            }
            // The tip activity starts 250 ms after the settings screen, through a Handler on the
            // calling thread's Looper. On a thread without a Looper the Handler constructor
            // throws, and the catch below handles it.
            new Handler().postDelayed(() -> openUsageAccessTip(context), 250);
        } catch (Exception e) {
            // Any failure in these steps shows a centered try-again toast instead of propagating.
            VaultAppUtils.showCenteredToast(context, context.getString(R.string.msg_try_again));
        }
    }

    /** Below API 23 overlays need no grant. */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasOverlayPermission(Context context) {
        return canDrawOverlays(context);
    }

    /**
     * True on Android 6+ when the system has the "display over other apps" settings page to send
     * the user to.
     */
    public static boolean isOverlayPermissionSupported() {
        // Resolved with the application's PackageManager from Utils.getApp(), so no Context
        // argument is needed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                .resolveActivity(com.blankj.utilcode.util.Utils.getApp().getPackageManager()) != null;
    }

    /** Opens this app's "display over other apps" settings page. */
    public static void requestOverlayPermission(Context context) {
        // Does nothing below API 23 or with a null context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            if (context instanceof Activity) {
                // Launched for result with code 1002, so a poll that sees the grant can close it.
                ((Activity) context).startActivityForResult(intent, 1002);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }
}
