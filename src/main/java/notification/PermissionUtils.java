package notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.storevn.applock.R;
import com.studio.vault.data.models.AppEntity;

import prefs.AppPrefs;
import utils.Logger;

/**
 * Notification-listener access and the "private notification" switch, which the app list shows
 * as one extra row (an AppEntity with a reserved package name).
 */
public class PermissionUtils {
    /** The reserved package name of the private-notification row. */
    public static final String PRIVATE_NOTIFICATION_PACKAGE = "com.storevn.applock.private_notification";

    /** Whether this app's NotificationListenerService may read notifications. */
    public static boolean hasNotificationAccess(Context context) {
        if (context == null) {
            return false;
        }
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean hasNotificationPermission(Context context) {
        return hasNotificationAccess(context);
    }

    /**
     * Opens the notification-access settings; from an Activity with request code 201, which the
     * caller finishes once access is granted.
     */
    public static void requestNotificationAccess(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 201);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static boolean isPrivateNotificationEnabled(Context context) {
        return AppPrefs.isPrivateNotificationEnabled(context);
    }

    public static void setPrivateNotification(Context context, boolean enabled) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AppPrefs.KEY_PRIVATE_NOTIFICATION, enabled).apply();
        // NotificationService re-posts or clears its placeholders on this.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("action_private_msg_notification_state_changed"));
    }

    public static boolean isPrivateNotificationEntity(AppEntity entity) {
        return entity != null && PRIVATE_NOTIFICATION_PACKAGE.equals(entity.getPackageName());
    }

    public static boolean isPrivateNotification(AppEntity entity) {
        return isPrivateNotificationEntity(entity);
    }

    /** The private-notification row, locked when the switch is on. */
    public static AppEntity createPrivateNotificationEntity(Context context) {
        AppEntity entity = new AppEntity();
        entity.setPackageName(PRIVATE_NOTIFICATION_PACKAGE);
        entity.setName(context.getString(R.string.lbl_private_notification));
        entity.setAppType(1);
        entity.setNeedLock(isPrivateNotificationEnabled(context));
        return entity;
    }
}
