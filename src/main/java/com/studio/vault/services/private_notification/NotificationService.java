/*
 * Hides notifications from locked apps. For each status-bar notification posted by a package in
 * AppPrefs.getPackageList, it cancels the original, saves the title and text to the vault
 * repository, and posts a placeholder that shows only the app icon and post time. The path runs
 * onNotificationPosted → handleIfPrivate → handleIncomingNotification. The icon is loaded on the
 * io scheduler and the placeholder is built on the main thread. Each placeholder uses the id
 * NotificationPrefs gives its package, the same id that local broadcasts cancel.
 * restoreAllNotifications re-posts placeholders from stored records on creation, when the feature
 * is re-enabled, and from screen events.
 */
package com.studio.vault.services.private_notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.PrivateNotification;
import com.studio.vault.ui.private_notification.NotificationDeliverActivity;

import common.CollectionUtils;
import utils.Logger;

import data.AppDataManager;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import app.locale.LocaleHelper;

import notification.NotificationPrefs;

import prefs.AppPrefs;

import app.util2.LoggingObserver;
import app.util2.VaultAppUtils;

public class NotificationService extends NotificationListenerService
{
    /**
     * Channel for every placeholder. ensureNotificationChannel creates it on first use with sound,
     * vibration, lights and badge turned off.
     */
    public static String channelId = "Private_notification_channel";

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Handles the three local actions registered in onCreate. A deletion or an unlock cancels that
     * package's placeholder. A state change either re-posts all placeholders or cancels them,
     * depending on the current preference.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, "action_private_notification_deleted")
                    || TextUtils.equals(action, "action_app_unlocked")) {
                String packageName = intent.getStringExtra("EXTRA_PACKAGE_NAME");
                LogUtils.d("action: " + action + " - packageName: " + packageName);
                cancelPackageNotification(packageName);

                if (TextUtils.equals(action, "action_app_unlocked")) {
                    // Only an unlock removes the stored records, so restoreAllNotifications will
                    // not bring that package's placeholder back.
                    deletePackageNotifications(packageName);
                }
            }
            else if (TextUtils.equals(action, "action_private_msg_notification_state_changed")) {
                if (NotificationPrefs.isEnabled(context)) {
                    restoreAllNotifications();
                }
                else {
                    clearAllNotifications();
                }
            }
        }
    };
    /**
     * Fires on every TIME_TICK, USER_PRESENT and SCREEN_ON. refreshIfDue decides whether anything
     * happens.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshIfDue();
        }
    };

    /**
     * Starts at 0, so the first unlocked screen event always triggers a refresh.
     */
    private long lastRefreshTime;
    private static void logErrorCause(Throwable throwable) throws Exception {
        Logger.debug(throwable.getCause());
    }

    /**
     * Runs on the io scheduler. A null bitmap is turned into an error, so the subscriber only logs
     * it and no placeholder is posted without an icon. Success is emitted only while the
     * subscriber is still attached.
     */
    private static void loadAppIcon(String packageName, @NonNull SingleEmitter<Bitmap> emitter) throws Exception {
        try {
            Drawable drawable = AppUtils.getAppIcon(packageName);
            Bitmap icon = ImageUtils.drawable2Bitmap(drawable);
            if (!emitter.isDisposed()) {
                if (icon != null) {
                    emitter.onSuccess(icon);
                } else {
                    emitter.onError(new Throwable("App icon is null!"));
                }
            }
        }
        catch (Exception e) {
            Logger.error(e);
            emitter.onError(e);
        }
    }

    private void showNotificationWithIcon(String packageName, long timestamp, Bitmap icon) throws Exception
    {
        buildAndShowNotification(icon, packageName, timestamp);
    }

    private static void logLoadErrorCause(Throwable throwable) throws Exception {
        Logger.debug(throwable.getCause());
    }

    /**
     * Returns true only so it can serve as the Callable for Completable.fromCallable.
     */
    private Boolean saveNotification(PrivateNotification notification) throws Exception {
        AppDataManager.getInstance().getVaultRepository(getApplicationContext()).savePrivateNotification(notification);
        return true;
    }

    /**
     * Checks the enabled preference on every call, so both new and restored placeholders are
     * skipped while the feature is off. Icon loading errors are only logged, so that package gets
     * no placeholder.
     */
    private void loadIconAndNotify(String packageName, long timestamp) {
        if (!NotificationPrefs.isEnabled(getApplicationContext())) {
            return;
        }
        Disposable disposable = Single.<Bitmap>create(emitter -> loadAppIcon(packageName, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(icon -> showNotificationWithIcon(packageName, timestamp, icon), throwable -> logLoadErrorCause(throwable));
        disposables.add(disposable);
    }

    /**
     * A null result means the title or text was empty. handleIfPrivate has already cancelled the
     * original by then, so such notifications disappear without being stored.
     */
    private void handleIncomingNotification(StatusBarNotification sbn) {
        PrivateNotification notification = toPrivateNotification(sbn);
        if (notification == null) {
            return;
        }
        loadIconAndNotify(sbn.getPackageName(), sbn.getPostTime());
        // Stores the post time under the package. loadPrivateNotificationList later reads a
        // per-package time through NotificationPrefs.getLastTimeStamp.
        NotificationPrefs.markNotified(this, sbn.getPackageName(), sbn.getPostTime());
        // The save is fire-and-forget on io and is not added to disposables, so onDestroy does not
        // stop it.
        Completable.fromCallable(() -> saveNotification(notification))
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingObserver());
    }

    /**
     * The custom view carries only the icon and relative time, so nothing from the saved title or
     * text reaches the shade. Any exception is printed and swallowed, and then no placeholder
     * appears.
     */
    private void buildAndShowNotification(Bitmap drawable, String packageName, long time)
    {
        try {
            Context context = LocaleHelper.wrapContext(this);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            RemoteViews customNotification = new RemoteViews(context.getPackageName(), R.layout.layout_custom_private_notification);
            customNotification.setImageViewBitmap(R.id.iv_app_icon, drawable);
            customNotification.setTextViewText(R.id.tv_timestamp, VaultAppUtils.formatRelativeTime(context, time));

            // Tapping opens NotificationDeliverActivity in a fresh task, with the extra that tells
            // it to show private notifications.
            Intent openLockApp = new Intent(context, NotificationDeliverActivity.class);
            openLockApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            openLockApp.putExtra("action_open_private_notification", true);

            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            // Every placeholder uses the same request code and the same intent, so they all share
            // one PendingIntent that FLAG_UPDATE_CURRENT refreshes.
            builder.setContentIntent(PendingIntent.getActivity(context, flag, openLockApp, VaultAppUtils.adjustPendingIntentFlags(flag)));

            builder.setCustomContentView(customNotification)
                    .setCustomBigContentView(customNotification);
            builder.setAutoCancel(true);
            // The group key is the package's notification id as text, so each package's
            // placeholders group separately.
            builder.setGroup(String.valueOf(NotificationPrefs.getNotificationId(context, packageName)));

            builder.setSmallIcon(R.drawable.ic_private_notification_small_icon);
            Notification notification = builder.build();
            // FLAG_NO_CLEAR is added to the builder's flags (auto-cancel stays), so "clear all"
            // leaves the placeholder in place.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            // On API 26+ a notification posted to a channel that does not exist is not shown, so
            // the channel is ensured before notify.
            ensureNotificationChannel(context, builder);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(NotificationPrefs.getNotificationId(context, packageName), notification);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads EXTRA_TITLE and EXTRA_TEXT through String.valueOf, so styled CharSequences are stored
     * as plain text. Trimming happens after the emptiness check: a title of "  " passes and is
     * saved as "".
     */
    private PrivateNotification toPrivateNotification(StatusBarNotification sbn) {

        Bundle extras = sbn.getNotification().extras;
        String title = "";
        String text = "";
        if (extras != null) {
            if (extras.get(Notification.EXTRA_TITLE) != null) {
                title = String.valueOf(extras.get(Notification.EXTRA_TITLE));
            }
            if (extras.get(Notification.EXTRA_TEXT) != null) {
                text = String.valueOf(extras.get(Notification.EXTRA_TEXT));
            }
        }
        // Both fields are required. For example, a notification with a title but no text returns
        // null and is not saved.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            Logger.info("Not save because title | text is empty: \n"
                    + "PackageName: " + sbn.getPackageName()
                    + "\nPostTime: " + sbn.getPostTime()
                    + "\nisOngoing: " + sbn.isOngoing()
                    +"\ntitle: " + title
                    +"\ntext: " + text);
            return null;
        }
        Logger.info("Id : " + sbn.getId()
                + "\nPackageName: " + sbn.getPackageName()
                + "\nPostTime: " + sbn.getPostTime()
                + "\nisOngoing: " + sbn.isOngoing()
                +"\ntitle: " + title
                +"\ntext: " + text);

        PrivateNotification notification = new PrivateNotification();
        notification.setTitle(title.trim());
        notification.setText(text.trim());
        notification.setPackageName(sbn.getPackageName());
        notification.setTimeStamp(sbn.getPostTime());
        return notification;
    }

    /**
     * Cancels every placeholder id on io but keeps the stored records, so turning the feature back
     * on restores them.
     */
    private void clearAllNotifications() {
        Completable.create(emitter -> clearNotificationIds(emitter))
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingObserver());
    }

    /**
     * Removes the original from the shade. Failures are ignored so the private copy is still saved
     * and shown.
     */
    private void cancelOriginalNotification(StatusBarNotification sbn) {
        try {
            cancelNotification(sbn.getKey());
        }
        catch (Throwable ignored) {
        }
    }

    private void cancelPackageNotification(String packageName) {
        int id = NotificationPrefs.getNotificationId(this, packageName);
        NotificationManagerCompat.from(this).cancel(id);
    }

    // Re-posts the private notifications at most once a minute while the screen is unlocked.
    private void refreshIfDue() {
        // The timestamp is not updated while locked, so the first screen event after unlocking can
        // refresh right away.
        if (ScreenUtils.isScreenLock()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: a refresh at 0 s, a tick at 30 s is skipped, and the tick at 60 s refreshes
        // again.
        if (now - lastRefreshTime >= 60 * 1000L) {
            lastRefreshTime = now;

            restoreAllNotifications();
        }
    }

    /**
     * Does nothing below API 26 or when the channel already exists. In those cases the builder's
     * channel id is left as passed to its constructor.
     */
    public static void ensureNotificationChannel(Context context, @Nullable NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean needCreate = ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).getNotificationChannel(channelId) == null;
            if (!needCreate) {
                return;
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, "private_notification", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            if (builder != null) {
                builder.setChannelId(channelId);
            }
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void handleIfPrivate(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        List<String> packageList = AppPrefs.getPackageList(this);
        // Ongoing notifications, such as running tasks, are never intercepted and stay visible.
        // The null check guards the list lookup.
        if (packageName != null && packageList.contains(packageName) && !sbn.isOngoing()) {
            cancelOriginalNotification(sbn);
            handleIncomingNotification(sbn);
        }
    }

    /**
     * Loads the deduplicated list on io, then showNotificationsFor starts a separate icon load for
     * each package.
     */
    private void restoreAllNotifications() {
        if (!NotificationPrefs.isEnabled(getApplicationContext())) {
            return;
        }
        Disposable disposable = Single.<List<PrivateNotification>>create(emitter -> loadPrivateNotificationList(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNotificationsFor, throwable -> logErrorCause(throwable));
        disposables.add(disposable);
    }

    /**
     * Cancels each id NotificationPrefs has recorded, then completes so LoggingObserver sees the
     * end.
     */
    private void clearNotificationIds(CompletableEmitter emitter) throws Exception {
        for(Integer id: NotificationPrefs.getNotificationIds(getApplicationContext())) {
            NotificationManagerCompat.from(getApplicationContext()).cancel(id);
        }
        emitter.onComplete();
    }

    private Boolean deleteNotificationsFor(String packageName) throws Exception {
        AppDataManager.getInstance().getVaultRepository(getApplicationContext()).deleteNotificationsForPackage(packageName);
        return true;
    }

    // Keeps one entry per package, stamped with the last post time stored for that package.
    private void loadPrivateNotificationList(SingleEmitter emitter) throws Exception {
        List<PrivateNotification> results = AppDataManager.getInstance()
                .getVaultRepository().getAllNotifications();
        List<PrivateNotification> nonDuplicateItems = new ArrayList<>();
        List<String> duplicateKeys = new ArrayList<>();
        if (!CollectionUtils.isEmpty(results)) {
            for (PrivateNotification item : results) {
                // The first record of each package in repository order wins, and its own timestamp
                // is replaced. Example: records A(t1), B, A(t2) give [A, B], with A stamped from
                // NotificationPrefs.
                if (duplicateKeys.contains(item.getPackageName())) {
                    continue;
                }
                long timeStamp = NotificationPrefs.getLastTimeStamp(getApplicationContext(), item.getPackageName());
                item.setTimeStamp(timeStamp);
                nonDuplicateItems.add(item);
                duplicateKeys.add(item.getPackageName());
            }
        }
        emitter.onSuccess(nonDuplicateItems);
    }

    /**
     * Runs on the main thread. Each item triggers its own asynchronous icon load and notify.
     */
    private void showNotificationsFor(List<PrivateNotification> items) throws Exception {
        for (PrivateNotification item:items) {
            loadIconAndNotify(item.getPackageName(), item.getTimeStamp());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Re-posts stored placeholders as soon as the listener service starts.
        restoreAllNotifications();
        Logger.info("onCreate");

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_private_notification_deleted");
        filter.addAction("action_private_msg_notification_state_changed");
        filter.addAction("action_app_unlocked");
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, filter);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_TIME_TICK);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered at runtime, because TIME_TICK is delivered only to receivers registered in
        // code.
        registerReceiver(screenReceiver, screenFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending icon or list loads so their callbacks do not post after the service is
        // gone.
        disposables.clear();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        unregisterReceiver(screenReceiver);
        Logger.info("onDestroy");
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        Logger.info("onListenerConnected");
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        Logger.info("onListenerDisconnected");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        // Intercepting needs both the service-active flag and the notification-lock setting.
        if (NotificationPrefs.isServiceActive(this) && AppPrefs.isNotificationLockEnabled(this)) {
            handleIfPrivate(sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    /**
     * Deletes the package's stored records on io, fire-and-forget. The notificationReceiver calls
     * it on unlock.
     */
    public void deletePackageNotifications(String packageName) {
        Completable.fromCallable(() -> deleteNotificationsFor(packageName))
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingObserver());
    }
}
