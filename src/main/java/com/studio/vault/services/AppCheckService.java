/*
 * Runs as a foreground service that polls usage events every 200 ms on a Timer thread to find the
 * app in front, starts LockViewService when that app is in the locked list, and stops it when an
 * unlocked app or this app comes forward. getForegroundPackage turns the newest ACTIVITY_RESUMED
 * event into a package name, and detectForegroundState turns that name into one of three states
 * for checkTask. SystemDialogReceiver records home and recents presses in lastRecentsTime,
 * lastDialogTime and ignoreAol, and getForegroundPackage uses those fields to filter what it
 * reports, so the main-thread receiver and the timer thread share them. A separate main-thread
 * Handler loop runs performCheck to preload ads and re-arms itself. onCreate registers receivers
 * and loads the locked list, but checking starts only once onStartCommand starts the timer.
 */
package com.studio.vault.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.storevn.applock.R;
import com.studio.vault.BaseApplication;
import com.studio.vault.ui.startup.StartupActivity;
import com.studio.vault.ui.unlock.LockAppActivity;

import app.ads.AdManager;
import app.ads.AdNotifier;
import ads.config.RemoteAdConfig;
import app.util2.AppUtil;
import app.util2.VaultAppUtils;
import app.lock.AppLockGate;

import prefs.AppPrefs;

import common.CollectionUtils;
import utils.Logger;

import screen.ScreenStateReceiver;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AppCheckService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    // Results of the foreground check
    private static final int STATE_CHECKING = 0;
    /**
     * checkTask acts on STATE_LOCK by showing the lock view and on STATE_NONE by stopping it and
     * clearing the stored lock package. It ignores STATE_CHECKING, which is returned for empty or
     * excluded packages and on any exception.
     */
    private static final int STATE_LOCK = 1;
    private static final int STATE_NONE = 2;
    private static final String CHANNEL_ID = "app_lock_checking";
    /**
     * sendRefreshAds sends this local broadcast, and refreshReceiver answers it by moving the next
     * performCheck to 2 seconds from now.
     */
    private static final String EVENT_REFRESH_ACTION = "ACTION_REFRESH_ADS";

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Runs checkRunnable on the main thread. scheduleCheck removes the pending run before posting,
     * so at most one ad check is queued at a time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Runs on the Timer thread every 200 ms, starting 200 ms after startTimer, and does nothing
     * while locking is disabled in prefs. A TimerTask can be scheduled only once, so startTimer
     * returns early when a timer already exists.
     */
    private final TimerTask checkTask = new TimerTask() {

        @Override
        public void run() {
            if (AppPrefs.isLockEnabled(context)) {
                int state = safeDetectState();
                if (state == STATE_LOCK) {
                    // Skips relocking when lockPackage equals the package stored as unlocked.
                    if (!lockPackage.equals(AppPrefs.getUnlockedPackage(context))) {
                        Log.e("AppCheckServices", "\n------\nshowLockView for " + lockPackage + "\n------\n");
                        // resetLockState records lockPackage as last unlocked and starts
                        // LockViewService, then the lock package is saved to prefs.
                        resetLockState();
                        AppPrefs.setLockPackage(context, lockPackage);
                    }
                } else if (state == STATE_NONE) {
                    // Reached, for example, when this app itself or an unlocked package is in
                    // front.
                    LockViewService.requestStop(context);
                    AppPrefs.setLockPackage(context, "");
                }

                if (BaseApplication.getInstance() == null)
                    BaseApplication.initInstance(context);
            }
        }
    };
    /**
     * Created lazily and set back to null on unregister, so registerDialogReceiver can register a
     * fresh one later.
     */
    SystemDialogReceiver systemDialogReceiver;
    private Bitmap largeIcon;
    private Disposable iconDisposable;
    private Timer timer;
    private ScreenStateReceiver screenReceiver;
    /**
     * The last ACTIVITY_RESUMED event seen. getForegroundPackage clears currentPackage once this
     * activity shows a later pause.
     */
    private UsageEvents.Event lastUsageEvent;
    /**
     * Filled on an io thread by setLockedPackages. shouldLockPackage, running on the timer or main
     * thread, works on a copy of it. It stays empty until the first load finishes, so no package
     * locks before then.
     */
    private final List<String> lockedPackages = new ArrayList<>();
    /**
     * Holds the last detected package or one of the markers "home" and
     * "com.android.systemui.recent".
     */
    private String currentPackage = "";
    /**
     * Set by shouldLockPackage to the package that last needed locking.
     */
    private String lockPackage = "";
    /**
     * The default launcher, refreshed on every onStartCommand.
     */
    private String launcherPackage = "";
    /**
     * Both values are wall-clock milliseconds, and 0 means none. lastRecentsTime is the last
     * recents press, and lastDialogTime is the last close-system-dialogs broadcast.
     */
    private long lastRecentsTime = 0L, lastDialogTime = 0L;
    private String lastDialogReason = "";
    /**
     * Set when two recentapps broadcasts arrive within 500 ms. While it is set,
     * getForegroundPackage drops fresh non-launcher events.
     */
    private boolean ignoreAol = false;
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(EVENT_REFRESH_ACTION)) {
                    scheduleCheckSeconds(2);
                }
            }
        }
    };
    /**
     * A single instance, so removeCallbacks in scheduleCheck finds the earlier post.
     */
    private final Runnable checkRunnable = this::performCheck;
    private void scheduleCheck(long delayMs) {
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, delayMs);
    }
    /**
     * Runs on a home-key press and when the launcher appears after recents. It records the recents
     * unlock time first, then stops the lock view and clears the stored lock package.
     */
    private void forceOffLockScreen() {
        Logger.debug("forceOffLockScreen");
        resetRecentsState();
        LockViewService.requestStop(context);
        AppPrefs.setLockPackage(context, "");
    }

    /**
     * Passing true also removes the ongoing notification.
     */
    private void stopServiceSelf() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Disposes any load still in flight, so only one runs. On success onLargeIconReady rebuilds
     * the notification, which now has largeIcon and does not reload it.
     */
    private void loadLargeIcon() {
        if (iconDisposable != null && !iconDisposable.isDisposed()) {
            iconDisposable.dispose();
        }

        iconDisposable = Single.create(this::buildLargeIcon)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLargeIconReady, this::logError);
    }

    /**
     * Runs on onCreate and whenever the locked-apps preference changes. There is no observeOn, so
     * setLockedPackages runs on the io thread.
     */
    private void loadLockedPackages() {
        Disposable disposable = Single.<List<String>>create(new SingleOnSubscribe<List<String>>() {
            @Override
            public void subscribe(SingleEmitter<List<String>> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getLockedPackages(context));
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(this::setLockedPackages, this::logLoadError);

        disposables.add(disposable);
    }


    /**
     * Starts the timer only once per service instance and registers the screen receiver at the
     * same moment. Any failure here stops the service.
     */
    private void startTimer() {
        try {
            if (timer != null)
                return;

            timer = new Timer("AppCheckServices");
            timer.schedule(checkTask, 200, 200);

            registerScreenReceiver();
        } catch (Exception e) {
            stopServiceSelf();
        }
    }

    /**
     * Example: if "com.example.a" is in front, is in the locked list and AppLockGate does not keep
     * it unlocked, currentPackage becomes it and STATE_LOCK is returned. An empty package always
     * gives STATE_CHECKING. First, when auto-lock is on, it records the unlock time of
     * currentPackage, unless that is this app, the launcher or the recents marker.
     */
    private int detectForegroundState() {
        String foregroundPackage = getForegroundPackage();

        if (foregroundPackage.isEmpty()) {
            if (AppPrefs.isAutoLockEnabled(context)) {
                if (!TextUtils.equals(currentPackage, "com.storevn.applock") && !TextUtils.equals(launcherPackage, currentPackage)) {
                    if (TextUtils.equals(currentPackage, "com.android.systemui.recent")) {
                        return STATE_CHECKING;
                    } else {
                        AppUtil.saveLastTimeUnlockedApp(currentPackage);
                    }
                }
            }
            return STATE_CHECKING;
        }

        // Once anything other than recents is in front, the recents and dialog flags are cleared.
        // resetRecentsState reads only currentPackage and lockPackage, so clearing the flags first
        // does not affect it.
        if (!foregroundPackage.equals("com.android.systemui.recent")) {
            if (lastRecentsTime > 0) {
                Logger.debug("RESET systems button flags");
                lastRecentsTime = 0L;
                lastDialogTime = 0L;
                ignoreAol = false;
                resetRecentsState();
            }
        }

        // Protected settings give STATE_CHECKING without touching currentPackage. Any other
        // package clears the settings guard inside handleSettingsPackage.
        if (handleSettingsPackage(foregroundPackage)) {
            return STATE_CHECKING;
        }

        // When this app is in front the result is STATE_NONE, so the lock view is stopped.
        if ("com.storevn.applock".equals(foregroundPackage)) {
            currentPackage = foregroundPackage;
            return STATE_NONE;
        }

        if ("com.google.android.packageinstaller".equals(foregroundPackage))
            AppPrefs.allowPackageInstaller(context);

        // On a switch between packages with auto-lock on, the previous package's unlock time is
        // recorded before currentPackage is overwritten.
        if (!foregroundPackage.equals(currentPackage) && AppPrefs.isAutoLockEnabled(context)) {
            AppUtil.saveLastTimeUnlockedApp(currentPackage);
        }

        currentPackage = foregroundPackage;

        if (shouldLockPackage(foregroundPackage)) {
            return STATE_LOCK;
        }

        return STATE_NONE;
    }

    /**
     * Turns any exception into STATE_CHECKING. An uncaught exception in a TimerTask would end the
     * Timer thread and stop all later checks.
     */
    private int safeDetectState() {
        try {
            return detectForegroundState();
        } catch (Exception e) {
            Logger.error(e);
        }

        return STATE_CHECKING;
    }

    /**
     * Returns false only when the last 6 seconds hold an ACTIVITY_PAUSED for the same class and
     * package that is later than the given event. Example: resumed at t=100 and paused at t=300
     * gives false. A pause older than the 6-second window is not seen, so the result is true.
     */
    private boolean isLatestEvent(UsageEvents.Event event) {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long endTime = System.currentTimeMillis();
        long startTime = endTime - 6000;
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(startTime, endTime);

        UsageEvents.Event ue = new UsageEvents.Event();

        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(ue);
            if (ue.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED && ue.getTimeStamp() > event.getTimeStamp()) {
                String clsName = ue.getClassName();
                String pkgName = ue.getPackageName();
                if (TextUtils.equals(clsName, event.getClassName()) && TextUtils.equals(pkgName, event.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true only for the settings package while it is protected. Every other call clears
     * the settings guard flag.
     */
    private boolean handleSettingsPackage(String foregroundPackage) {
        if ("com.android.settings".equals(foregroundPackage) && AppPrefs.isSettingsProtected(context)) {
            return true;
        }

        AppPrefs.setSettingsGuard(context, false);
        return false;
    }

    /**
     * Matches two recents class names exactly, or a package starting with com.android. or
     * com.sec.android whose class ends with RecentsActivity or contains the systemui recent name.
     */
    private static boolean isRecentsEvent(UsageEvents.Event event) {
        String cn = event.getClassName();
        String pkg = event.getPackageName();
        return cn.equals("com.android.quickstep.RecentsActivity")
                || cn.equals("com.coloros.recents.RecentsActivity")
                || (pkg.startsWith("com.android.") || pkg.startsWith("com.sec.android")) && (cn.endsWith("RecentsActivity") || cn.contains("com.android.systemui.recent"));
    }

    /**
     * The parameter hides the currentPackage field. Side effects: lockPackage is set when the
     * result is true; otherwise relock is marked pending and the package's unlock time is saved.
     * The receiver also calls it with the recents marker, so recents locks only if that marker is
     * in the locked list.
     */
    private boolean shouldLockPackage(String currentPackage) {
        boolean needLock = false;
        Paper.init(AppCheckService.this);

        // Locks only when AppLockGate.staysUnlocked returns false and the package is in the locked
        // list.
        if (!AppLockGate.staysUnlocked(context, currentPackage, launcherPackage)) {
            List<String> packageLocked = new ArrayList<>(lockedPackages);
            if (!TextUtils.isEmpty(currentPackage) && !CollectionUtils.isEmpty(packageLocked) && packageLocked.contains(currentPackage)) {
                needLock = true;
                lockPackage = currentPackage;
            }
        }

        if (!needLock) {
            AppPrefs.setRelockPending(context, true);
            AppUtil.saveLastTimeUnlockedApp(currentPackage);
        }

        return needLock;
    }


    private boolean isXiaomiHome() {
        return TextUtils.equals(launcherPackage, "com.miui.home");
    }

    /**
     * Catches Error as well as Exception, so a failed decode reaches onError instead of escaping
     * on the io thread.
     */
    private void buildLargeIcon(SingleEmitter<Bitmap> emitter) throws Exception {
        try {
            Bitmap icon = ImageUtils.drawable2Bitmap(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null));
            if (icon == null) {
                emitter.onError(new NullPointerException("Generate large icon failed"));
                return;
            }

            emitter.onSuccess(icon);
        } catch (Exception | Error e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    private void onLargeIconReady(Bitmap bitmap) throws Exception {
        largeIcon = bitmap;
        startForegroundNotification();
    }

    private void logError(Throwable error) throws Exception {
        Logger.debug(error.getMessage());
    }

    private void setLockedPackages(List<String> packages) throws Exception {
        lockedPackages.clear();
        lockedPackages.addAll(packages);
    }

    private void logLoadError(Throwable error) throws Exception {
        Logger.debug(error.getMessage());
    }

    /**
     * Runs two independent ad checks on the main thread and then re-arms itself after the remotely
     * configured frequency. For the in-app check, onScreen is true when the time since the app's
     * last pause is under the in-app cache time and the app is not stopped. Example: with a 30000
     * ms window and a pause 10000 ms ago, preloading runs.
     */
    private void performCheck() {
        boolean onScreen = false;

        if (RemoteAdConfig.get().isCacheAdInAppEnabled()) {
            // Kiểm tra app có đang foreground ko
            // Nếu đang foreground thì lấy khoảng thời gian từ lần cuối cùng đến hiện tại
            // Nếu tổng thời gian k vượt quá cache get thì onScreen = true
            if (BaseApplication.getInstance() != null) {
                onScreen = (SystemClock.elapsedRealtime() - BaseApplication.getInstance().getLastPauseTime()) < RemoteAdConfig.get().getCacheAdTimeInAppMs() && !BaseApplication.getInstance().isStopped();
            } else {
                // Used only without an application instance: onScreen takes the negation of
                // AppUtils.isAppForeground, and any throwable leaves it false.
                try {
                    onScreen = !AppUtils.isAppForeground();
                } catch (Throwable ignored) {}
            }

            if (AdManager.getInstance().isAppNull()) {
                BaseApplication.initInstance(AppCheckService.this);
            }

            if (onScreen) {
                AdNotifier.preloadAds(this, AppPrefs.getPreloadPlacement(AppCheckService.this));
            }
        }

        // Kiểm tra ở ngoài màn hình
        // Nếu lần cuối cùng ở ngoài màn hình so với hiện tại chưa vượt quá time outside mong muốn thì cho cache
        if (RemoteAdConfig.get().isCacheAdOutsideEnabled()) {
            // Pre-initialises unlock ads only while elapsedRealtime minus the stored last-ad time
            // is still inside the outside cache window.
            long lastAdShown = AppPrefs.getLastAdShownTime(AppCheckService.this);
            long cacheTimeOutside = RemoteAdConfig.get().getCacheAdTimeOutsideMs();
            if ((SystemClock.elapsedRealtime() - lastAdShown) < cacheTimeOutside) {
                AdNotifier.preInitAdsForUnlockOtherApps(AppCheckService.this);
            }
        }

        scheduleCheck(RemoteAdConfig.get().getFreqCheckCacheAdMs());
    }

    /**
     * Exceptions from starting the service are logged and swallowed, so callers never see a
     * failure.
     */
    private static void startServiceSafely(Context context) {
        try {
            Intent serviceIntent = new Intent(context, AppCheckService.class);
            ContextCompat.startForegroundService(context, serviceIntent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * True for launcher home and recents-screen activities, matched by class suffix and, for most
     * of them, a package prefix. getForegroundPackage uses it to tell a return to the launcher
     * apart from an app coming forward.
     */
    private static boolean isLauncherEvent(UsageEvents.Event event) {
        String cn = event.getClassName();
        String pkg = event.getPackageName();

        return cn.endsWith("QuickstepLauncher")
                || cn.endsWith("RecentTaskActivity")
                || (cn.endsWith("NexusLauncherActivity") && pkg.startsWith("com.google.android.apps.nexuslauncher"))
                || (cn.endsWith("RecentsActivity") && pkg.startsWith("com.vivo.upslide"))
                || (cn.endsWith("UniHomeLauncher") && pkg.startsWith("com.huawei.android.launcher"))
                || (cn.endsWith("HomePageActivity") && pkg.startsWith("com.miui.home"))
                || (cn.endsWith(".Launcher") && pkg.startsWith("com.miui.home"))
                || (cn.endsWith(".Launcher") && pkg.startsWith("com.sec.android.app.launcher"))
                || (cn.endsWith("RecentsActivity") && pkg.startsWith("com.coloros.recents"))
                || (cn.endsWith(".Launcher") && pkg.startsWith("com.android.launcher"))
                || (cn.startsWith("com.bbk.launcher2.Launcher") && pkg.startsWith("com.bbk.launcher2"));
    }

    /**
     * Registers at most one receiver, at priority 1000, for close-system-dialogs broadcasts.
     */
    private void registerDialogReceiver() {
        if (systemDialogReceiver == null) {
            systemDialogReceiver = new SystemDialogReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            intentFilter.setPriority(1000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) registerReceiver(systemDialogReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); else registerReceiver(systemDialogReceiver, intentFilter);
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts from inside this process reach
     * refreshReceiver.
     */
    private void registerRefreshReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(EVENT_REFRESH_ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, filter);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void registerScreenReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);

            // The application registers the same receiver for timeout -1; one registration is kept.
            if (BaseApplication.getInstance() != null) BaseApplication.getInstance().unregisterScreenStateReceiver();
            screenReceiver = new ScreenStateReceiver();
            registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the relock flag, stores lockPackage as the last unlocked package and starts the lock
     * view service.
     */
    private void resetLockState() {
        AppPrefs.setRelockPending(context, false);
        AppPrefs.setLastUnlockedPackage(context, lockPackage);
        LockViewService.start(context);
    }

    /**
     * Called from onCreate, from onStartCommand and after the icon loads, and each call re-posts
     * notification id 113. The first call has no largeIcon and starts the icon load. Failures are
     * reported to Crashlytics and not rethrown.
     */
    private void startForegroundNotification() {
        try {
            Intent intent = new Intent(this, StartupActivity.class);
            PendingIntent intent2 = PendingIntent.getActivity(this, 0, intent, VaultAppUtils.getPendingIntentFlags());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID).setSound(null).setContentTitle(getString(R.string.app_name_not_translate))
                    .setContentText(getString(R.string.lbl_save_your_private)).setSmallIcon(R.drawable.ic_notification)
                    .setOngoing(true).setContentIntent(intent2);

            ensureNotificationChannel(context, builder);

            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            } else {
                loadLargeIcon();
            }

            startForeground(113, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Posts to the main looper, so the start happens on the main thread whatever thread the caller
     * is on.
     */
    public static void launchService(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> startServiceSafely(context));
    }

    private void unregisterDialogReceiver() {
        if (systemDialogReceiver != null) {
            unregisterReceiver(systemDialogReceiver);
            systemDialogReceiver = null;
        }
    }

    private void unregisterRefreshReceiver() {
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }

    /**
     * Returns "" when no package should be reported. Only ACTIVITY_RESUMED events from the last 6
     * seconds count. The lock screen's own activity yields no package, and any recents activity
     * becomes the recents marker.
     */
    public String getForegroundPackage() {
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long endTime = System.currentTimeMillis();
        long startTime = endTime - 6000;
        UsageEvents usageEvents = usm.queryEvents(startTime, endTime);
        UsageEvents.Event latestEvent = AppUtil.getLatestEventOfType(usageEvents, UsageEvents.Event.ACTIVITY_RESUMED);
        String curPkgInEvent = "";

        if (latestEvent != null) {
            lastUsageEvent = latestEvent;

            String latestEventClassName = latestEvent.getClassName();

            if (!latestEventClassName.endsWith(LockAppActivity.class.getSimpleName())) {
                curPkgInEvent = latestEvent.getPackageName();

                if (isRecentsEvent(latestEvent)) {
                    curPkgInEvent = "com.android.systemui.recent";
                }
            }
            boolean isLauncherEvent = isLauncherEvent(latestEvent);

            // ignoreAol expires 5 seconds after the last dialog broadcast.
            if (lastDialogTime > 0L && ignoreAol && System.currentTimeMillis() - lastDialogTime > 5000) {
                ignoreAol = false;
            }

            // While ignoreAol is set after a recents press, a non-recents, non-launcher event
            // younger than 1500 ms is dropped. Example: an event 800 ms old returns "", while one
            // 1600 ms old goes on to the next checks.
            if (ignoreAol && lastRecentsTime > 0) {
                boolean isSystemRecents = TextUtils.equals(curPkgInEvent, "com.android.systemui.recent");
                if (!isSystemRecents && !isLauncherEvent) {
                    if (!(System.currentTimeMillis() - latestEvent.getTimeStamp() >= 1500)) {
                        return "";
                    }
                }
            }

            // When the launcher appears more than 1 s after recents, the lock view is running and
            // recents was current, the lock is turned off unless recents itself is locked.
            // shouldLockPackage updates prefs either way.
            if (isLauncherEvent && System.currentTimeMillis() - lastRecentsTime > 1000 && ServiceUtils.isServiceRunning(LockViewService.class)) {
                if (TextUtils.equals(currentPackage, "com.android.systemui.recent")) {
                    if (!shouldLockPackage("com.android.systemui.recent")) {
                        forceOffLockScreen();
                        return "";
                    }
                }
            }


            // After a recents press, a launcher event or one older than the press is dropped
            // unless it is not a launcher event, is at least 2500 ms old, came less than 2000 ms
            // before the press and has not paused. Example: recents at T, event at T-1000, now
            // T+1600 gives 2600 ≥ 2500 and 1000 < 2000, so the package is returned.
            boolean isLauncherAfterRecents = latestEvent.getTimeStamp() < lastRecentsTime;
            if (lastRecentsTime > 0) {
                if (!TextUtils.equals(curPkgInEvent, "com.android.systemui.recent") && (isLauncherEvent || isLauncherAfterRecents)) {
                    if (!TextUtils.isEmpty(curPkgInEvent) && !isLauncherEvent && System.currentTimeMillis() - latestEvent.getTimeStamp() >= 2500 && lastRecentsTime - latestEvent.getTimeStamp() < 2000 && isLatestEvent(latestEvent)) {
                        return curPkgInEvent;
                    } else {
                        curPkgInEvent = "";
                    }
                }
            }

            // Events older than the last dialog broadcast are ignored, except launcher events.
            if (latestEvent.getTimeStamp() < lastDialogTime && !isLauncherEvent) {
                curPkgInEvent = "";
            }
            if (!TextUtils.isEmpty(curPkgInEvent) && TextUtils.equals(curPkgInEvent, "com.android.systemui.recent")) {
                lastDialogTime = 0L;
            }
        }

        // Runs even when no new event was found: if the remembered event belongs to currentPackage
        // and has since paused, both are forgotten.
        if (lastUsageEvent != null && TextUtils.equals(lastUsageEvent.getPackageName(), currentPackage) && !isLatestEvent(lastUsageEvent)) {
            currentPackage = "";
            lastUsageEvent = null;
        }

        if (!TextUtils.isEmpty(curPkgInEvent)) {
            return curPkgInEvent;
        }

        return "";
    }

    /**
     * Records the recents unlock time only while the service is active, auto-lock is on and
     * recents is the current or locked package.
     */
    private void resetRecentsState() {
        if (AppPrefs.isServiceActive(context)) {
            if (AppPrefs.isAutoLockEnabled(AppCheckService.this)) {
                if (TextUtils.equals(currentPackage, "com.android.systemui.recent") || TextUtils.equals(lockPackage, "com.android.systemui.recent")) {
                    AppUtil.saveLastTimeUnlockedApp("com.android.systemui.recent");
                }
            }
        }
    }

    /**
     * A null context does nothing.
     */
    public static void sendRefreshAds(Context context) {
        if (context != null)
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EVENT_REFRESH_ACTION));
    }

    /**
     * startForegroundNotification comes first because a service started with
     * startForegroundService must call startForeground soon after starting. context is set before
     * it because the notification code reads it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e("AppCheckService - onCreate");
        context = this;
        startForegroundNotification();
        registerRefreshReceiver();
        registerDialogReceiver();
        loadLockedPackages();
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * removeCallbacksAndMessages(null) ends the ad-check loop, and timer.cancel ends the polling
     * thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("AppCheckService - onDestroy");
        unregisterScreenReceiver();
        unregisterRefreshReceiver();
        unregisterDialogReceiver();
        disposables.clear();
        handler.removeCallbacksAndMessages(null);
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
        if (timer != null) {
            timer.cancel();
        }
        if (iconDisposable != null && !iconDisposable.isDisposed()) {
            iconDisposable.dispose();
        }
    }

    /**
     * Reloads the locked list only for the locked-apps key. An exception from the load is logged,
     * not rethrown.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        try {
            if (TextUtils.equals(key, "com.storevn.applock.apps_locked")) {
                loadLockedPackages();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Each start refreshes the launcher package and moves the ad check to 10 seconds from now. The
     * timer is started only on the first call. If locking is disabled the service stops itself,
     * even though it returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        launcherPackage = AppUtil.getDefaultLauncherPackage(this);
        startTimer();
        scheduleCheckSeconds(10);
        AppPrefs.setServiceActiveState(context, AppPrefs.isServiceActive(context));
        if (!AppPrefs.isLockEnabled(context)) {
            stopServiceSelf();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On Android O and later, creates the silent channel once. The channel id is set on the
     * builder only in the call that creates the channel.
     */
    public static void ensureNotificationChannel(Context context, NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "AppLock Checking Service", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(null, null);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setShowBadge(false);

                if (builder != null)
                    builder.setChannelId(CHANNEL_ID);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationManager != null)
                    notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Takes seconds and converts them to milliseconds; for example, 2 becomes 2000.
     */
    private void scheduleCheckSeconds(long i) {
        scheduleCheck(i * 1000L);
    }

    /**
     * Handles only the "recentapps" and "homekey" reasons, and ignores everything while the
     * service is marked inactive.
     */
    private class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";


        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AppPrefs.isServiceActive(AppCheckService.this.context)) {
                return;
            }
            if (intent.getAction() != null) {
                boolean isActionCloseSystemDialogs = intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                if (isActionCloseSystemDialogs) {
                    String reason = intent.getStringExtra(reasonKey);
                    if (reason != null) {
                        // A broadcast within 20 ms of the previous one counts as a duplicate: only
                        // lastDialogTime is refreshed.
                        if (System.currentTimeMillis() - lastDialogTime < 20) {
                            Logger.debug("\nSYSTEM_DIALOG_REASON: " + reason + "\nEvent receive unusually fast -> IGNORE");
                            lastDialogTime = System.currentTimeMillis();
                            return;
                        }

                        Logger.debug("\nSYSTEM_DIALOG_REASON: " + reason + "\nmCurrentPackageName: " + currentPackage + "\nmCurrentAppNeedLock: " + lockPackage);

                        // Example: recentapps at t=0 and again at t=300 sets ignoreAol; the next
                        // broadcast at t=2500 clears it.
                        if (System.currentTimeMillis() - lastDialogTime < 500 && TextUtils.equals(lastDialogReason, reason) && reason.equals(recentAppsReason)) {
                            ignoreAol = true;
                        }

                        if (System.currentTimeMillis() - lastDialogTime > 2000) {
                            ignoreAol = false;
                        }
                        // Moved forward only after both tests, which measure from the previous
                        // broadcast.
                        lastDialogTime = System.currentTimeMillis();

                        lastDialogReason = reason;

                        // With the launcher matched by isXiaomiHome, a homekey within 200 ms of a
                        // recents press is skipped. Otherwise the lock is turned off, the recents
                        // state is reset, and currentPackage becomes the "home" marker, so the
                        // next real package counts as a switch.
                        if (reason.equals(homeKeyReason)) {
                            if (isXiaomiHome() && System.currentTimeMillis() - lastRecentsTime < 200) {
                                Log.e("AppCheckServices", "\nisXiaomiLauncher: nhận được event homekey quá gần với event recentapps -> do device bắn event liên tục và sai event ");
                                return;
                            }

                            forceOffLockScreen();
                            ignoreAol = false;
                            lastRecentsTime = 0;
                            currentPackage = "home";
                        } else if (reason.equals(recentAppsReason)) {
                            // Records the press time, locks when the recents marker is in the
                            // locked list, then marks recents as the current package.
                            lastRecentsTime = System.currentTimeMillis();
                            if (shouldLockPackage("com.android.systemui.recent")) {
                                Log.e("AppCheckServices", "\n------\nshowLockView for " + lockPackage + "\n------\n");
                                resetLockState();
                                AppPrefs.setLockPackage(AppCheckService.this.context, "com.android.systemui.recent");
                            }

                            currentPackage = "com.android.systemui.recent";
                        }
                    }
                }
            }
        }
    }
}
