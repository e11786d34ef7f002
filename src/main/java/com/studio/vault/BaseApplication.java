/*
 * Sets up the app process at start: preferences, crash handling, ads, the app-check service when
 * locking is on, broadcast receivers and notification channels, on top of the lock-state tracking
 * inherited from AbsLifeCycleApplication. A static instance is set in onCreate. It can be reset
 * through a local broadcast that initInstance sends and refreshReceiver handles, and that handler
 * also starts data manager init on a worker thread if the manager has no context yet. The screen
 * and time receivers are held in fields guarded by null checks, so register and unregister calls
 * can repeat. onTerminate removes them along with the refresh receiver.
 */
package com.studio.vault;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Process;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.AdManager;
import ads.AppPaths;
import ads.InterstitialAdManager;

import app.billing.UserManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.studio.vault.receivers.ConnectivityReceiver;
import com.studio.vault.receivers.TimeChangeReceiver;
import com.studio.vault.services.AppCheckService;
import com.studio.vault.services.AskLockNewAppService;
import com.studio.vault.services.LockViewService;
import com.studio.vault.services.private_notification.NotificationService;

import utils.Logger;
import utils.PreferenceStore;

import ads.config.RemoteAdConfig;

import data.AppDataManager;

import io.paperdb.Paper;

import io.reactivex.plugins.RxJavaPlugins;

import prefs.AppPrefs;

import screen.ScreenStateReceiver;

import utils.CrashHandler;
import app.util2.VaultAppUtils;

public class BaseApplication extends AbsLifeCycleApplication {

    /**
     * Set in onCreate and by the refresh broadcast; null before onCreate runs.
     */
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    private ScreenStateReceiver screenStateReceiver;

    private TimeChangeReceiver timeChangeReceiver;

    /**
     * Registered with LocalBroadcastManager, so only in-process broadcasts such as the one
     * initInstance sends reach it.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setInstance(BaseApplication.this);

            // A null context means init has not finished, for example while the worker started in
            // onCreate is still running; another init is then started on its own thread.
            if (AppDataManager.getInstance().getContext() == null) {
                new Thread(this::initDataManager).start();
            }
        }

        private void initDataManager() {
            AppDataManager.getInstance().init(BaseApplication.this);
        }
    };

    public static void initAds(@Nullable Application application) {
        // A null application counts as not premium, so ads are left enabled in that case.
        boolean isPremiumUser = application != null && UserManager.obtain(application).isPremiumUser();

        // Every timing and frequency value is read from RemoteAdConfig at the time of this call.
        AdManager.getInstance().init(application).setAdsDisabled(isPremiumUser).setBannerEnabled(false)
                .setSplashEnabled(false).setLogEnabled(false)
                .setAdsEnabled(RemoteAdConfig.get().isCacheAdInAppEnabled())
                .setLoadFailureWaitMs(RemoteAdConfig.get().getWaitingWhenLoadFailedMs())
                .setInterFrequencyCap(RemoteAdConfig.get().getFreqCapInterMs())
                .setOpaFrequencyCap(RemoteAdConfig.get().getCachedFreqCapInterMs())
                .setSplashDelay(RemoteAdConfig.get().getSplashDelayMs())
                .setInterOpaProgressDelay(RemoteAdConfig.get().getInterOpaProgressDelayMs());
    }

    public static void loadAds(@Nullable Application application, int adUnitIndex, AppPaths appPaths) {
        // The ad unit index and both ID lists are set on the shared InterstitialAdManager before
        // load begins.
        InterstitialAdManager.getInstance().setAdUnitIndex(adUnitIndex)
                .setAdIds(RemoteAdConfig.get().getAdsIdList())
                .setCustomAdIds(RemoteAdConfig.get().getCustomAdsIdList())
                .load(application, appPaths);
    }

    private void initCrashlytics() {
        try {
            // RxJavaPlugins rejects setErrorHandler once locked down, so this check avoids that
            // exception; otherwise errors RxJava cannot deliver are sent to Crashlytics.
            if (!RxJavaPlugins.isLockdown()) {
                RxJavaPlugins.setErrorHandler(BaseApplication::recordException);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void exitApp() {
        try {
            // Finishes every activity before killing the process; any failure is swallowed, so
            // callers never receive an exception.
            ActivityUtils.finishAllActivities();
            Process.killProcess(Process.myPid());
            System.exit(1);
        } catch (Throwable ignored) {
            // ignored
        }
    }

    private static void recordException(Throwable e) throws Exception {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Paper is initialised before the data manager on the same worker thread, which keeps that
     * order.
     */
    private void initPaperAndDataManager() {
        Paper.init(this);
        AppDataManager.getInstance().init(this);
    }

    static void setInstance(BaseApplication instance) {
        BaseApplication.instance = instance;
    }

    /**
     * Any Context works; the broadcast reaches refreshReceiver through LocalBroadcastManager, and
     * failures are only logged.
     */
    public static void initInstance(Context context) {
        try {
            Intent intent = new Intent("ACTION_REFRESH_APPLICATION_INSTANCE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void registerRefreshReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("ACTION_REFRESH_APPLICATION_INSTANCE");
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void unregisterRefreshReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void registerScreenStateReceiver() {
        try {
            // The null check prevents a second registration, and the receiver is registered only
            // when the stored relock timeout equals -1.
            if (screenStateReceiver == null && AppPrefs.getRelockTimeout(this) == -1) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_USER_PRESENT);

                screenStateReceiver = new ScreenStateReceiver();

                registerReceiver(screenStateReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerTimeChangeReceiver() {
        try {
            // ACTION_TIME_TICK is delivered every minute and only to receivers registered at run
            // time, so this receiver cannot be declared in the manifest instead.
            if (timeChangeReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction(Intent.ACTION_TIME_TICK);

                timeChangeReceiver = new TimeChangeReceiver();

                registerReceiver(timeChangeReceiver, filter);
            }
        } catch (Exception ignored) {
            Logger.error(ignored);
        }
    }

    public void unregisterScreenStateReceiver() {
        try {
            if (screenStateReceiver != null) {
                unregisterReceiver(screenStateReceiver);
                // Cleared after unregistering so that a later registerScreenStateReceiver call
                // registers a fresh receiver.
                screenStateReceiver = null;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void unregisterTimeChangeReceiver() {
        try {
            if (timeChangeReceiver != null) {
                unregisterReceiver(timeChangeReceiver);
                timeChangeReceiver = null;
            }
        } catch (Exception ignored) {
            Logger.error(ignored);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set right after super.onCreate, which has already registered the lifecycle observers in
        // AbsLifeCycleApplication.
        instance = this;

        Logger.info("BaseApplication - onCreate");
        Logger.enabled = false;

        PreferenceStore.init(this, PreferenceStore.Mode.MODE_DEFAULT);
        // Replaces the default handler for uncaught exceptions on all threads with CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        initAds(this);

        // The app-check service is started only when locking is enabled in preferences.
        if (AppPrefs.isLockEnabled(this))
            AppCheckService.launchService(this);

        // Zero means no first-open time has been saved yet, so it is written only once.
        if (AppPrefs.getFirstOpenTime(this) == 0)
            AppPrefs.saveFirstOpenTime(this);

        // Seeds the last active time on the first launch, so getLastPauseTime never reads zero.
        if (AppPrefs.getLastActiveTime(this) == 0)
            AppPrefs.saveLastActiveTime(BaseApplication.this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        initCrashlytics();
        Utils.init(this);
        // Runs off the main thread, so onCreate does not wait for it; the refresh receiver repeats
        // the data manager init if the manager still has no context.
        new Thread(this::initPaperAndDataManager).start();
        VaultAppUtils.refreshInstallReceiver(this);
        registerTimeChangeReceiver();
        registerScreenStateReceiver();
        // Android 7 and later deliver CONNECTIVITY_ACTION only to receivers registered at run time.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Notification channels are ensured at each process start.
        AppCheckService.ensureNotificationChannel(this, null);
        LockViewService.createChannel(this, null);
        NotificationService.ensureNotificationChannel(this, null);
        AskLockNewAppService.createChannel(this, null);
        registerRefreshReceiver();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes and never on production devices, so
        // these unregister calls do not run there.
        super.onTerminate();

        LogUtils.e("BaseApplication - onTerminate");

        unregisterTimeChangeReceiver();
        unregisterScreenStateReceiver();
        unregisterRefreshReceiver();
    }


}
