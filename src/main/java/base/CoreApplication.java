package base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

import app.util2.AppUtil;

/**
 * Base of the application class. The application is also the app's own lock manager: it keeps the
 * unlocked session of this app (see AbsLifeCycleApplication) and is reached statically once
 * initLockManager has run.
 */
public abstract class CoreApplication extends Application {

    private static CoreApplication lockManager;

    /**
     * Held weakly, so a registered activity is never kept alive by the application.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * Null until initLockManager runs (StartupActivity calls it).
     */
    public static CoreApplication getLockManager() {
        return lockManager;
    }

    public static void initLockManager(Context context) {
        lockManager = (CoreApplication) context.getApplicationContext();
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * Marks the app's own session as unlocked, so returning to it shows no unlock screen.
     */
    public abstract void onUnlocked();

    /**
     * Keeps the session unlocked after the user left only to grant something in system settings.
     */
    public void refreshLock() {
        onUnlocked();
    }

    /**
     * Restarts the relock countdown of this app from now.
     */
    public void resetLockTimer() {
        AppUtil.saveLastTimeUnlockedApp("com.storevn.applock");
    }

    /**
     * Overlay or usage access was granted in system settings while a setup page polled for it.
     */
    public void onPermissionGranted() {
        refreshLock();
    }

    /**
     * All-files access was granted in system settings while a screen polled for it.
     */
    public void onStoragePermissionGranted() {
        refreshLock();
    }
}
