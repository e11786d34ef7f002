/*
 * Covers a locked app with overlay windows: a full-screen background image and a LockView that
 * asks for credentials. onStartCommand reads the locked package from AppPrefs and, when it has
 * changed, calls scheduleShowLock, which attaches the background and runs showLockView 150 ms
 * later. A local broadcast receiver handles lock-activity events, stop requests and ad requests,
 * while delayed checks start LockAppActivity when it is not alive. The LifecycleListener callbacks
 * report failed and successful unlocks. A success broadcasts the unlock and stops the service,
 * whose onDestroy detaches all views and cancels pending work.
 */
package com.studio.vault.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.storevn.applock.R;
import com.studio.vault.BaseApplication;
import com.studio.vault.ui.startup.StartupActivity;
import com.studio.vault.ui.unlock.LockAppActivity;
import com.studio.vault.ui.unlock.LockView;

import ads.AdHelper;
import app.util2.AppUtil;
import app.util2.VaultAppUtils;
import app.listeners.LifecycleListener;
import app.locale.LocaleHelper;
import prefs.AppPrefs;
import app.lock.VaultStorage;
import utils.Logger;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import app.util2.PermissionUtils;

public class LockViewService extends Service implements LifecycleListener {
    private static final String TAG = LockViewService.class.getSimpleName();
    /**
     * Main-thread handler for every delayed step; onDestroy clears all of its callbacks so no show
     * or check runs after teardown.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so scheduleCheck can cancel a pending check before posting a new one.
     */
    private final Runnable checkRunnable = this::checkLockActivity;
    private LockView lockView;
    private ImageView backgroundView;
    private WindowManager windowManager;
    private Context context;
    /**
     * Locked package copied from AppPrefs in onStartCommand; isRecentApps compares it with the
     * fixed recent-apps string.
     */
    private String currentPackage;
    /**
     * Latest result of fetchIconAsync. showLockView uses whatever is stored here, which is null on
     * the very first show until onIconLoaded runs.
     */
    private Drawable appIcon;
    /**
     * Orientation recorded in onCreate and onConfigurationChanged; the banner is shown only when
     * this is false.
     */
    private boolean landscape;
    private Disposable iconLoadDisposable;

    /**
     * Error consumer for the icon load that logs only the message; the throws clause lets it be
     * passed where RxJava expects a Consumer.
     */
    private static void logError(Throwable throwable) throws Exception {
        Logger.info(throwable.getMessage());
    }

    /**
     * Starts LockAppActivity when the application reports it not alive, except while the
     * recent-apps string is the current package.
     */
    private void checkLockActivity() {
        boolean isLockAppActivityAlive = BaseApplication.getInstance() != null && BaseApplication.getInstance().isLockAppActivityAlive();
        Logger.debug(TAG + " | CheckLockAppActivity \n" + "isLockAppActivityAlive= " + isLockAppActivityAlive + ", isLockRecentApps = " + isRecentApps());
        if (!isLockAppActivityAlive) {
            if (!isRecentApps()) {
                LockAppActivity.start(this);
            }
        }
    }

    /**
     * startForegroundService can throw when the app may not start a foreground service; the error
     * is logged rather than passed to the caller.
     */
    private static void startServiceSafely(Context context) {
        try {
            Intent intent = new Intent(context, LockViewService.class);
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void registerReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_STOP_SERVICE");
            intentFilter.addAction("ACTION_START_LOAD_AD");
            intentFilter.addAction("action_lock_activity_showing");
            intentFilter.addAction("action_lock_activity_stopped");
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Field initialisers run when the service is constructed, so this receiver already exists when
     * onCreate registers it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            Logger.debug(TAG + " - receiver action: " + action);
            if (TextUtils.equals("ACTION_STOP_SERVICE", action)) {
                forceStopService();
            } else if (TextUtils.equals("ACTION_START_LOAD_AD", action)) {
                // The ad request sent by showLockView ends here; the banner call runs on a later
                // pass of the main loop.
                handler.post(this::showGdprWarningIfNeeded);
            } else if (TextUtils.equals("action_lock_activity_showing", action)) {
                // Once LockAppActivity is showing, the background is removed at once and the lock
                // view fades out over 250 ms before it is detached.
                removeBackgroundView();
                if (lockView != null) {
                    AppUtil.animateAlpha(lockView, false, 250L, this::removeLockView);
                }
            } else if (TextUtils.equals("action_lock_activity_stopped", action)) {
                // When the activity stops, a check 500 ms later restarts it if needed; in the
                // recent-apps case the overlay is also shown again.
                scheduleCheck(500L);
                if (isRecentApps()) {
                    scheduleShowLock();
                }
            }
        }


        // Calls lockView.showBanner only in portrait and only when a lock view exists.
        private void showGdprWarningIfNeeded() {
            if (!landscape) {
                if (lockView != null) {
                    lockView.showBanner();
                }
            }
        }

        // Forwards to the service's own removeLockView so it can be passed as a method reference
        // to animateAlpha.
        private void removeLockView() {
            LockViewService.this.removeLockView();
        }

    };

    private void removeViews() {
        removeBackgroundView();
        removeLockView();
    }

    private void removeBackgroundView() {
        try {
            if (backgroundView != null && windowManager != null && backgroundView.getParent() != null) {
                windowManager.removeView(backgroundView);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fingerprint auth is stopped and the listener detached before the view leaves its window; the
     * LockView object stays in the field for reuse unless a caller sets it to null.
     */
    private void removeLockView() {
        try {
            if (lockView != null) {
                lockView.stopFingerprintAuth();
                lockView.removeAuthListener(this);
                if (windowManager != null && lockView.getParent() != null) {
                    lockView.removeFromWindow();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @SuppressLint("WrongConstant")
    private void startForegroundNotification() {
        Intent notificationIntent = new Intent(this, StartupActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, VaultAppUtils.getPendingIntentFlags());
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "app_lock_view")
                .setSound(null)
                .setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.lbl_lock_screen))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent);

        createChannel(context, notificationBuilder);

        startForeground(114, notificationBuilder.build());
    }

    /**
     * Returns at once below Android O, and creates the channel only while the system has none with
     * this id.
     */
    public static void createChannel(final Context context, NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // create android channel
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        if (((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).getNotificationChannel("app_lock_view") == null) {
            String name = "AppLock Lock View Service";
            NotificationChannel channel = new NotificationChannel("app_lock_view", name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            if (builder != null) {
                builder.setChannelId("app_lock_view");
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * True when no background window is attached, whether none was made or it was removed;
     * showLockView passes this to setupViewWithBackground.
     */
    private boolean isGone() {
        return this.backgroundView == null || this.backgroundView.getParent() == null;
    }

    /**
     * Reuses an existing LockView by fading it in with no delay, or else builds a new one.
     * Fingerprint auth is ignored here, and for the recent-apps string the auth view opens right
     * away. After attaching, it requests an ad, schedules a lock-activity check in 150 ms and
     * starts the icon load.
     */
    private void showLockView() {
        boolean gone = isGone();
        if (lockView == null) {
            lockView = new LockView(context);
        } else {
            AppUtil.fadeView(lockView, true, 0L);
        }
        int flags = AppUtil.getImmersiveFlags(isRecentApps());
        lockView.setSystemUiVisibility(flags);
        lockView.setAppIcon(appIcon);
        lockView.setAuthListener(this);
        lockView.setIgnoreAuthFingerprint(true);
        lockView.setupViewWithBackground(appIcon, gone);
        if (isRecentApps()) {
            lockView.showAuthView();
        }
        lockView.addToWindow(windowManager, isRecentApps());
        // The banner (or the GDPR warning) is asked for once the view is in its window.
        requestLoadAd(this);
        scheduleCheck(150L);
        fetchIconAsyncLoad();
    }

    /**
     * Without overlay permission the service is not started at all.
     */
    public static void start(Context context) {
        if (PermissionUtils.canDrawOverlays(context)) {
            new Handler(Looper.getMainLooper()).post(() -> startServiceSafely(context));
        }
    }

    /**
     * Consumed by this service's own receiver, which shows the banner.
     */
    public static void requestLoadAd(Context context) {
        try {
            Intent intent = new Intent("ACTION_START_LOAD_AD");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Lets other components stop the service; the receiver answers with forceStopService.
     */
    public static void requestStop(Context context) {
        try {
            Intent intent = new Intent("ACTION_STOP_SERVICE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG + " - onCreate");
        context = LocaleHelper.wrapContext(this);
        startForegroundNotification();
        AppPrefs.refreshLockState(this);
        landscape = ScreenUtils.isLandscape();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG + " - onDestroy");
        // Pending callbacks go first so a queued showLockView cannot re-attach views after they
        // are removed below.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver();
        // Listeners are told the lock view is finished before its windows are detached.
        sendViewFinished();
        removeViews();
        AppPrefs.refreshLockState(this);
        if (lockView != null) {
            lockView.stopFingerprintAuth();
        }
        if (context != null) {
            stopForeground(true);
        }
        if (iconLoadDisposable != null && !iconLoadDisposable.isDisposed()) {
            iconLoadDisposable.dispose();
        }
        super.onDestroy();
    }

    private void sendViewFinished() {
        Intent intent = new Intent();
        intent.setAction("action_lock_view_finished");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A first or changed package triggers a new show, while repeated starts for the same
        // package only refresh the notification. Example: with currentPackage empty and a locked
        // package in AppPrefs, the package is copied and scheduleShowLock runs once.
        startForegroundNotification();
        Logger.info(TAG + " - onStartCommand, CurrentAppLocked = " + AppPrefs.getLockedPackage(this));
        // With locking disabled the service stops without showing anything.
        if (!AppPrefs.isLockEnabled(context)) {
            forceStopService();
            return super.onStartCommand(intent, flags, startId);
        }

        if (TextUtils.isEmpty(currentPackage) || !TextUtils.equals(currentPackage, AppPrefs.getLockedPackage(this))) {
            // Recent-apps state is read before and after currentPackage changes, and the LockView
            // is rebuilt if either is true, because showLockView sets it up differently in that
            // case; switching from the recent-apps string to an app package drops the old view.
            boolean isRecentApps = isRecentApps();
            currentPackage = AppPrefs.getLockedPackage(this);
            if (isRecentApps() || isRecentApps) {
                removeLockView();
                lockView = null;
            }
            scheduleShowLock();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Debounces the check so only the latest request runs. Example: scheduleCheck(150) followed
     * 100 ms later by scheduleCheck(500) gives one check 600 ms after the first call.
     */
    private void scheduleCheck(long delay) {
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, delay);
    }

    private void forceStopService() {
        Logger.info(TAG + " - forceStopService");
        stopForeground(true);
        stopSelf();
    }

    /**
     * An earlier load is disposed so only the newest icon arrives; loading runs on the io
     * scheduler and the result is applied on the main thread.
     */
    private void fetchIconAsyncLoad() {
        if (iconLoadDisposable != null && !iconLoadDisposable.isDisposed()) {
            iconLoadDisposable.dispose();
        }
        iconLoadDisposable = Single.create(this::fetchIconAsync).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onIconLoaded, LockViewService::logError);
    }

    /**
     * hasPermission attaches the background window right away, and the lock view follows 150 ms
     * later; without permission, or if attaching fails, the service stops.
     */
    private void scheduleShowLock() {
        boolean hasPer = hasPermission();
        if (!hasPer) {
            Logger.info("\n----\nSTOP WHEN DO NOT HAVE PERMISSION\n-----");
            forceStopService();
            return;
        }
        handler.postDelayed(this::showLockView, 150L);
    }

    /**
     * Runs on an io thread: the recent-apps string gets a fixed drawable and other packages their
     * installed icon, with a null icon replaced by default_app_icon. Nothing is emitted after
     * disposal, and exceptions become onError.
     */
    private void fetchIconAsync(SingleEmitter<Drawable> emitter) throws Exception {
        try {
            Drawable drawable;
            if (isRecentApps()) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_recent_app);
            } else {
                drawable = AppUtils.getAppIcon(AppPrefs.getLockedPackage(context));
            }
            if (!emitter.isDisposed()) {
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(context, R.drawable.default_app_icon);
                    emitter.onSuccess(drawable);
                } else {
                    emitter.onSuccess(drawable);
                }
            }
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    private void onIconLoaded(Drawable drawable) throws Exception {
        appIcon = drawable;
        if (lockView != null) {
            lockView.setAppIcon(drawable);
        }
    }

    /**
     * Feedback for a wrong password: a toast, the view's error state and a 500 ms vibration. Any
     * exception, including one from a null lockView, is logged.
     */
    @Override
    public void onAuthFailed() {
        try {
            ToastUtils.showLong(getString(R.string.msg_wrong_password));
            lockView.onIncorrectPassword();
            VibrateUtils.vibrate(500L);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onStop2() {
        // Fingerprint giving up is handled inside LockView, which falls back to PIN or pattern.
    }

    /**
     * Successful unlock: ad state is cleared, the unlock is broadcast for currentPackage and the
     * service stops, which leads to onDestroy.
     */
    @Override
    public void onDestroy2() {
        AdHelper.clear(context);
        onAppUnlocked(this, currentPackage);
        forceStopService();
    }

    /**
     * Records an unlock of another app: it gets leave times again, with relock timeout -1 apps now
     * stay unlocked until the screen goes off (ScreenStateReceiver), and NotificationService drops
     * the package's private notifications and placeholder.
     */
    public static void onAppUnlocked(Context context, String packageName) {
        AppPrefs.setCoveredPackage("");
        if (AppPrefs.getRelockTimeout(context) == -1) {
            AppPrefs.setUnlockedUntilScreenOff(context, true);
        }
        Intent intent = new Intent("action_app_unlocked");
        intent.putExtra("EXTRA_PACKAGE_NAME", packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * False without overlay permission on M and later; otherwise the result of attaching the
     * background.
     */
    private boolean hasPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M Or Over
            if (!PermissionUtils.canDrawOverlays(context)) {
                return false;
            }
            return addBackgroundView();
        } else {
            return addBackgroundView();
        }
    }

    public boolean addBackgroundView() {
        try {
            // A background that is already attached is reused, so repeated scheduleShowLock calls
            // add only one window.
            if (backgroundView != null && backgroundView.getParent() != null) {
                return true;
            }
            backgroundView = new ImageView(context);
            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_action_mode));
            int layoutParamsType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            int flags = AppUtil.getWindowFlags(isRecentApps());
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, layoutParamsType, flags, PixelFormat.TRANSLUCENT);
            windowManager.addView(backgroundView, params);
            loadBackground();
            return true;
        } catch (Exception e) {
            Logger.error(e);
            forceStopService();
            return false;
        }
    }

    public void loadBackground() {
        if (backgroundView != null) {
            // Glide shows bg1 until the stored background loads, cropped to fill the window.
            final RequestOptions options = new RequestOptions().placeholder(R.drawable.bg1).centerCrop().priority(Priority.IMMEDIATE);
            Glide.with(context).load(VaultStorage.getBackground(context)).apply(options).into(backgroundView);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        if (landscape != ScreenUtils.isLandscape()) {
            landscape = ScreenUtils.isLandscape();
            context = LocaleHelper.wrapContext(this);
            removeViews();
            backgroundView = null;
            lockView = null;
            scheduleShowLock();
        }
    }

    /**
     * Compares with a fixed package string instead of the foreground app, so it reflects only what
     * onStartCommand last stored.
     */
    public boolean isRecentApps() {
        return TextUtils.equals(currentPackage, "com.android.systemui.recent");
    }
}
