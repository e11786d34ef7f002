package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apputils.AppHiddenUtils;
import app.lock2.LockType;
import com.studio.vault.BaseApplication;
import io.paperdb.Paper;
import utils.Logger;

/**
 * The app's settings and lock state, all in the default SharedPreferences under
 * "com.storevn.applock.*" keys (AppCheckService and LockAppsPresenter listen to that file). Where
 * callers use several names for one setting, every name reads or writes the same key. The leave
 * times of unlocked apps live in Paper, book default, key {@link #UNLOCKED_APPS}.
 */
public class AppPrefs {
    private static final String PREFIX = "com.storevn.applock.";

    /** The locked packages, a JSON array of package names. */
    public static final String KEY_APPS_LOCKED = PREFIX + "apps_locked";
    /** The master switch of app locking. */
    public static final String KEY_LOCK_ENABLED = PREFIX + "auto_lock_app_enable";
    /** The vault's own "unlocked, do not ask again on return" flag (also set by the file chooser). */
    public static final String KEY_APP_IS_UNLOCKED = PREFIX + "app_is_unlocked";
    /** Private notifications on/off; notification.PermissionUtils and NotificationPrefs use it too. */
    public static final String KEY_PRIVATE_NOTIFICATION = PREFIX + "private_notification_enable";
    /** Paper key of the map package -> time (ms) the user left that unlocked app. */
    public static final String UNLOCKED_APPS = "unlocked_apps";
    /** Paper key of the package whose cover last showed and that the user has not unlocked since. */
    public static final String COVERED_PACKAGE = "covered_package";

    private static final String KEY_LOCK_PACKAGE = PREFIX + "lock_package";
    private static final String KEY_LAST_UNLOCKED_PACKAGE = PREFIX + "last_unlocked_package";
    private static final String KEY_RELOCK_PENDING = PREFIX + "relock_pending";
    private static final String KEY_LOCK_TIMEOUT = PREFIX + "lock_timeout";
    private static final String KEY_LOCK_ON_SCREEN_OFF = PREFIX + "lock_on_screen_off";
    private static final String KEY_UNLOCKED_UNTIL_SCREEN_OFF = PREFIX + "unlocked_until_screen_off";
    private static final String KEY_SERVICE_ACTIVE = PREFIX + "service_active";
    private static final String KEY_SETTINGS_GUARD = PREFIX + "settings_guard";
    private static final String KEY_PACKAGE_INSTALLER_ALLOWED = PREFIX + "package_installer_allowed";
    private static final String KEY_PREVENT_UNINSTALL = PREFIX + "prevent_uninstall";
    private static final String KEY_DEVICE_ADMIN_REQUESTED = PREFIX + "device_admin_requested";
    private static final String KEY_ASK_LOCK_NEW_APP = PREFIX + "ask_lock_new_app";
    private static final String KEY_ASKING_NEW_APP = PREFIX + "asking_new_app";
    private static final String KEY_HIDE_APP_ICON = PREFIX + "hide_app_icon";
    private static final String KEY_FINGERPRINT = PREFIX + "fingerprint_enabled";
    private static final String KEY_LOCK_TYPE = PREFIX + "lock_type";
    private static final String KEY_BACKGROUND = PREFIX + "background";
    private static final String KEY_SECURITY_QUESTION = PREFIX + "security_question";
    private static final String KEY_INTRUDER_CAPTURE = PREFIX + "intruder_capture";
    private static final String KEY_WRONG_TIME_VALUE = PREFIX + "wrong_time_value";
    private static final String KEY_NEW_INTRUDER = PREFIX + "has_new_intruder";
    private static final String KEY_OPEN_INTRUDER_MANAGER = PREFIX + "open_intruder_manager_pending";
    private static final String KEY_MOVE_RULE = PREFIX + "move_rule";
    private static final String KEY_NEED_SCAN_VAULT = PREFIX + "need_scan_vault";
    private static final String KEY_SORT_BY = PREFIX + "sort_by";
    private static final String KEY_ORDER_BY = PREFIX + "order_by";
    private static final String KEY_GRID_VIEW = PREFIX + "grid_view";
    private static final String KEY_SETUP_COMPLETED = PREFIX + "setup_completed";
    private static final String KEY_LOCK_SETUP_PENDING = PREFIX + "lock_setup_pending";
    private static final String KEY_INTRO_ACTIVE = PREFIX + "intro_active";
    private static final String KEY_INTRO_COMPLETED = PREFIX + "intro_completed";
    private static final String KEY_LAST_UNLOCK_COMPLETED = PREFIX + "last_unlock_completed";
    private static final String KEY_SHOW_EXIT_DIALOG = PREFIX + "show_exit_dialog";
    private static final String KEY_RATE_DIALOG = PREFIX + "rate_dialog_enable";
    private static final String KEY_RATE_SCREEN_COUNT = PREFIX + "rate_screen_count";
    private static final String KEY_IMPORTANT_NOTE = PREFIX + "show_important_note";
    private static final String KEY_PERMISSION_GUIDE_SHOWN = PREFIX + "permission_guide_shown";
    private static final String KEY_NOTIFICATION_PERMISSION_DENIED = PREFIX + "notification_permission_denied";
    private static final String KEY_BATTERY_PROMPT = PREFIX + "battery_prompt_enable";
    private static final String KEY_LAST_ACTIVE_TIME = PREFIX + "last_active_time";
    private static final String KEY_FIRST_OPEN_TIME = PREFIX + "first_open_time";
    private static final String KEY_LAST_AD_SHOWN_TIME = PREFIX + "last_ad_shown_time";
    private static final String KEY_PRELOAD_EXTRA_AD = PREFIX + "preload_extra_in_app_ad";

    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // ---- master switch --------------------------------------------------------------------

    public static boolean isLockEnabled(Context context) {
        return getBoolean(context, KEY_LOCK_ENABLED, false);
    }

    public static boolean isAppLockEnabled(Context context) {
        return isLockEnabled(context);
    }

    public static boolean isProtectionEnabled(Context context) {
        return isLockEnabled(context);
    }

    public static boolean isServiceEnabled(Context context) {
        return isLockEnabled(context);
    }

    public static boolean isAutoLockEnabled(Context context) {
        return isLockEnabled(context);
    }

    public static void setAppLockEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_LOCK_ENABLED, enabled);
    }

    public static void setAutoLockAppEnabled(Context context, boolean enabled) {
        setAppLockEnabled(context, enabled);
    }

    /** Whether the running AppCheckService acts on system-dialog (home/recents) broadcasts. */
    public static boolean isServiceActive(Context context) {
        return getBoolean(context, KEY_SERVICE_ACTIVE, true);
    }

    public static void setServiceActiveState(Context context, boolean active) {
        putBoolean(context, KEY_SERVICE_ACTIVE, active);
    }

    // ---- locked packages ------------------------------------------------------------------

    public static List<String> getLockedPackages(Context context) {
        String json = getString(context, KEY_APPS_LOCKED, "");
        List<String> packages = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                packages = new Gson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        return packages != null ? packages : new ArrayList<>();
    }

    public static List<String> getPackageList(Context context) {
        return getLockedPackages(context);
    }

    /** The recents entry stays as the "Recent apps" row set it: callers hand back lists read before. */
    public static void setLockedPackages(Context context, List<String> packages) {
        List<String> list = new ArrayList<>(packages != null ? packages : new ArrayList<String>());
        list.remove(AppHiddenUtils.RECENT_APPS_PACKAGE);
        if (isRecentAppsLockEnabled(context)) list.add(AppHiddenUtils.RECENT_APPS_PACKAGE);
        putString(context, KEY_APPS_LOCKED, new Gson().toJson(list));
    }

    /** The locked packages as a list the caller may change and hand back to setLockedApps. */
    public static List<String> getLockedApps(Context context) {
        return getLockedPackages(context);
    }

    public static void setLockedApps(Context context, List<String> packages) {
        setLockedPackages(context, packages);
    }

    public static void saveSelectedPackages(Context context, List<String> packages) {
        setLockedPackages(context, packages);
    }

    public static void lockApp(Context context, String packageName) {
        List<String> packages = getLockedPackages(context);
        if (!TextUtils.isEmpty(packageName) && !packages.contains(packageName)) {
            packages.add(packageName);
            setLockedPackages(context, packages);
        }
    }

    public static void removeLockedPackage(Context context, String packageName) {
        List<String> packages = getLockedPackages(context);
        if (packages.remove(packageName)) {
            setLockedPackages(context, packages);
        }
    }

    /** The "Recent apps" row is the recents entry of the locked packages (read by AppCheckService). */
    public static boolean isRecentAppsLockEnabled(Context context) {
        return getLockedPackages(context).contains(AppHiddenUtils.RECENT_APPS_PACKAGE);
    }

    public static void setRecentAppsLockEnabled(Context context, boolean enabled) {
        List<String> packages = getLockedPackages(context);
        packages.remove(AppHiddenUtils.RECENT_APPS_PACKAGE);
        if (enabled) packages.add(AppHiddenUtils.RECENT_APPS_PACKAGE);
        putString(context, KEY_APPS_LOCKED, new Gson().toJson(packages));
    }

    // ---- the package being locked and the one last unlocked --------------------------------

    /** The package the lock view is showing for ("" when none); it is covered until unlocked. */
    public static void setLockPackage(Context context, String packageName) {
        putString(context, KEY_LOCK_PACKAGE, packageName);
        if (!TextUtils.isEmpty(packageName)) setCoveredPackage(packageName);
    }

    /** AppUtil.saveLastTimeUnlockedApp gives the covered package no leave time; "" once unlocked. */
    public static void setCoveredPackage(String packageName) {
        try {
            Paper.book().write(COVERED_PACKAGE, packageName);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static String getCoveredPackage() {
        try {
            return Paper.book().read(COVERED_PACKAGE, "");
        } catch (Exception e) {
            Logger.logError(e);
            return "";
        }
    }

    public static String getLockedPackage(Context context) {
        return getString(context, KEY_LOCK_PACKAGE, "");
    }

    public static String getLastForegroundPackage(Context context) {
        return getLockedPackage(context);
    }

    public static void setLastUnlockedPackage(Context context, String packageName) {
        putString(context, KEY_LAST_UNLOCKED_PACKAGE, packageName);
    }

    /**
     * The package last let through, which is not locked again while it stays in front. Once a
     * relock is pending (the user left it for an app that needs no lock) this is "", so the
     * package locks again when it comes back.
     */
    public static String getUnlockedPackage(Context context) {
        if (getBoolean(context, KEY_RELOCK_PENDING, false)) {
            return "";
        }
        return getString(context, KEY_LAST_UNLOCKED_PACKAGE, "");
    }

    public static void setRelockPending(Context context, boolean pending) {
        putBoolean(context, KEY_RELOCK_PENDING, pending);
    }

    public static void setPendingRelock(Context context, boolean pending) {
        setRelockPending(context, pending);
    }

    // ---- relock timeout -------------------------------------------------------------------

    /** Seconds an unlocked app stays unlocked after it is left: 0 always locks, -1 until screen off. */
    public static int getRelockTimeout(Context context) {
        return prefs(context).getInt(KEY_LOCK_TIMEOUT, 0);
    }

    public static int getLockTimeout(Context context) {
        return getRelockTimeout(context);
    }

    public static void setLockTimeout(Context context, int seconds) {
        prefs(context).edit().putInt(KEY_LOCK_TIMEOUT, seconds).apply();
    }

    /** With timeout -1: the user unlocked since the screen last went off, so locked apps stay open. */
    public static boolean isUnlockedUntilScreenOff(Context context) {
        return getBoolean(context, KEY_UNLOCKED_UNTIL_SCREEN_OFF, false);
    }

    /** Set by an unlock with timeout -1, cleared when the screen goes off (ScreenStateReceiver). */
    public static void setUnlockedUntilScreenOff(Context context, boolean unlocked) {
        putBoolean(context, KEY_UNLOCKED_UNTIL_SCREEN_OFF, unlocked);
    }

    /**
     * Timeout -1 chosen (Settings): from now on apps ask until the next unlock, and the
     * application's screen-off receiver is registered to end that unlock.
     */
    public static void setLockOnScreenOff(Context context, boolean enabled) {
        putBoolean(context, KEY_LOCK_ON_SCREEN_OFF, enabled);
        if (enabled) {
            setUnlockedUntilScreenOff(context, false);
            if (BaseApplication.getInstance() != null) {
                BaseApplication.getInstance().registerScreenStateReceiver();
            }
        }
    }

    /** Drops the unlocked-until-screen-off state once the timeout is no longer -1. */
    public static void refreshLockState(Context context) {
        if (getRelockTimeout(context) != -1 && isUnlockedUntilScreenOff(context)) {
            setUnlockedUntilScreenOff(context, false);
        }
    }

    /** Package -> time (ms) the user left it while unlocked; empty when Paper is not ready. */
    public static Map<String, Long> getUnlockedApps() {
        try {
            Map<String, Long> map = Paper.book().read(UNLOCKED_APPS, new HashMap<String, Long>());
            return map != null ? map : new HashMap<>();
        } catch (Exception e) {
            Logger.logError(e);
            return new HashMap<>();
        }
    }

    // ---- the vault app's own lock ---------------------------------------------------------

    public static void setSkipLock(Context context, boolean skip) {
        putBoolean(context, KEY_APP_IS_UNLOCKED, skip);
    }

    /** The app's own unlock screen let the user in; with timeout -1 that lasts until screen off. */
    public static void setUnlocked(Context context, boolean unlocked) {
        setSkipLock(context, unlocked);
        if (unlocked && getRelockTimeout(context) == -1) setUnlockedUntilScreenOff(context, true);
    }

    public static void setPickingFiles(Context context, boolean picking) {
        setSkipLock(context, picking);
    }

    /** True while a skip-lock was set by the screen that opened the clear-data page. */
    public static boolean shouldSkipClearDataLock(Context context) {
        return getBoolean(context, KEY_APP_IS_UNLOCKED, false);
    }

    public static void setLastUnlockCompleted(Context context, boolean completed) {
        putBoolean(context, KEY_LAST_UNLOCK_COMPLETED, completed);
    }

    public static LockType getLockType(Context context) {
        String name = getString(context, KEY_LOCK_TYPE, LockType.PIN.name());
        try {
            return LockType.valueOf(name);
        } catch (Exception e) {
            return LockType.PIN;
        }
    }

    public static void setLockType(Context context, LockType type) {
        putString(context, KEY_LOCK_TYPE, type != null ? type.name() : LockType.PIN.name());
    }

    public static String getSecurityQuestion(Context context) {
        return getString(context, KEY_SECURITY_QUESTION, "");
    }

    public static void setSecurityQuestion(Context context, String question) {
        putString(context, KEY_SECURITY_QUESTION, question);
    }

    public static boolean isFingerprintEnabled(Context context) {
        return getBoolean(context, KEY_FINGERPRINT, false);
    }

    public static void setFingerprintEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_FINGERPRINT, enabled);
    }

    /** Hides the app icon on the lock and password screens. */
    public static boolean isHideAppIcon(Context context) {
        return getBoolean(context, KEY_HIDE_APP_ICON, false);
    }

    public static boolean isAppIconHidden(Context context) {
        return isHideAppIcon(context);
    }

    public static boolean isIconHidden(Context context) {
        return isHideAppIcon(context);
    }

    public static boolean isResetOptionHidden(Context context) {
        return isHideAppIcon(context);
    }

    public static void setHideAppIcon(Context context, boolean hidden) {
        putBoolean(context, KEY_HIDE_APP_ICON, hidden);
    }

    /** The lock screen background: a file path or "resource_<drawable name>". */
    public static String getBackground(Context context) {
        return getString(context, KEY_BACKGROUND, "resource_bg1");
    }

    public static void setBackground(Context context, String background) {
        putString(context, KEY_BACKGROUND, background);
    }

    // ---- protection extras ----------------------------------------------------------------

    public static boolean isSettingsProtected(Context context) {
        return getBoolean(context, KEY_SETTINGS_GUARD, false);
    }

    public static void setSettingsGuard(Context context, boolean guard) {
        putBoolean(context, KEY_SETTINGS_GUARD, guard);
    }

    /** Records that the package installer came to the front while protection was on. */
    public static void allowPackageInstaller(Context context) {
        prefs(context).edit().putLong(KEY_PACKAGE_INSTALLER_ALLOWED, System.currentTimeMillis()).apply();
    }

    public static boolean isPreventUninstallEnabled(Context context) {
        return getBoolean(context, KEY_PREVENT_UNINSTALL, false);
    }

    public static void setPreventUninstall(Context context, boolean enabled) {
        putBoolean(context, KEY_PREVENT_UNINSTALL, enabled);
    }

    /** Set when the device-admin screen was opened for uninstall protection. */
    public static void setDeviceAdminRequested(Context context, boolean requested) {
        putBoolean(context, KEY_DEVICE_ADMIN_REQUESTED, requested);
    }

    public static boolean isAskLockNewApp(Context context) {
        return getBoolean(context, KEY_ASK_LOCK_NEW_APP, true);
    }

    public static boolean isNewAppLockEnabled(Context context) {
        return isAskLockNewApp(context);
    }

    public static boolean shouldListenForNewApps(Context context) {
        return isAskLockNewApp(context);
    }

    public static void setAskLockNewApp(Context context, boolean enabled) {
        putBoolean(context, KEY_ASK_LOCK_NEW_APP, enabled);
    }

    /** True while the "lock this new app?" prompt is on screen. */
    public static boolean isAskingNewApp(Context context) {
        return getBoolean(context, KEY_ASKING_NEW_APP, false);
    }

    // ---- intruder selfie ------------------------------------------------------------------

    public static boolean isIntruderCaptureEnabled(Context context) {
        return getBoolean(context, KEY_INTRUDER_CAPTURE, false);
    }

    public static boolean isIntruderEnabled(Context context) {
        return isIntruderCaptureEnabled(context);
    }

    public static boolean isIntruderSelfieEnabled(Context context) {
        return isIntruderCaptureEnabled(context);
    }

    public static void setIntruderCaptureEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_INTRUDER_CAPTURE, enabled);
    }

    /** Wrong tries before a selfie is taken (one of R.array.wrong_time_values). */
    public static int getWrongTimeValue(Context context) {
        return prefs(context).getInt(KEY_WRONG_TIME_VALUE, 3);
    }

    public static int getIntruderThreshold(Context context) {
        return getWrongTimeValue(context);
    }

    public static void setWrongTimeValue(Context context, int value) {
        prefs(context).edit().putInt(KEY_WRONG_TIME_VALUE, value).apply();
    }

    public static boolean hasIntruderAlert(Context context) {
        return getBoolean(context, KEY_NEW_INTRUDER, false);
    }

    public static void setHasNewIntruder(Context context, boolean hasNew) {
        putBoolean(context, KEY_NEW_INTRUDER, hasNew);
    }

    public static void setIntruderAlert(Context context, boolean alert) {
        setHasNewIntruder(context, alert);
    }

    public static void setOpenIntruderManagerPending(Context context, boolean pending) {
        putBoolean(context, KEY_OPEN_INTRUDER_MANAGER, pending);
    }

    // ---- vault ----------------------------------------------------------------------------

    /** Move rule index: 0 moves files into the vault, 1 copies them. */
    public static void setMoveRule(Context context, int index) {
        prefs(context).edit().putInt(KEY_MOVE_RULE, index).apply();
    }

    public static boolean isMoveFileMode(Context context) {
        return prefs(context).getInt(KEY_MOVE_RULE, 0) == 0;
    }

    public static boolean isMoveFilesToVault(Context context) {
        return isMoveFileMode(context);
    }

    public static boolean isMoveMode(Context context) {
        return isMoveFileMode(context);
    }

    /** Whether the vault folder should be scanned to rebuild the media list (after a reinstall). */
    public static boolean isImportEnabled(Context context) {
        return getBoolean(context, KEY_NEED_SCAN_VAULT, true);
    }

    public static void setNeedScanVault(Context context, boolean need) {
        putBoolean(context, KEY_NEED_SCAN_VAULT, need);
    }

    /** "name" or "last_modified". */
    public static String getSortBy(Context context) {
        return getString(context, KEY_SORT_BY, "name");
    }

    public static void setSortBy(Context context, String sortBy) {
        putString(context, KEY_SORT_BY, sortBy);
    }

    /** "ascending" or "descending". */
    public static String getOrderBy(Context context) {
        return getString(context, KEY_ORDER_BY, "ascending");
    }

    public static void setOrderBy(Context context, String orderBy) {
        putString(context, KEY_ORDER_BY, orderBy);
    }

    public static void setSortOrder(Context context, String orderBy) {
        setOrderBy(context, orderBy);
    }

    public static boolean isGridView(Context context) {
        return getBoolean(context, KEY_GRID_VIEW, false);
    }

    public static void setGridView(Context context, boolean grid) {
        putBoolean(context, KEY_GRID_VIEW, grid);
    }

    public static boolean isPrivateNotificationEnabled(Context context) {
        return getBoolean(context, KEY_PRIVATE_NOTIFICATION, false);
    }

    public static boolean isNotificationLockEnabled(Context context) {
        return isPrivateNotificationEnabled(context);
    }

    // ---- setup, intro and prompts ---------------------------------------------------------

    public static boolean isSetupCompleted(Context context) {
        return getBoolean(context, KEY_SETUP_COMPLETED, false);
    }

    public static void setSetupCompleted(Context context, boolean completed) {
        putBoolean(context, KEY_SETUP_COMPLETED, completed);
    }

    public static void setLockSetupPending(Context context, boolean pending) {
        putBoolean(context, KEY_LOCK_SETUP_PENDING, pending);
    }

    public static void setIntroActive(Context context, boolean active) {
        putBoolean(context, KEY_INTRO_ACTIVE, active);
    }

    public static void setIntroCompleted(Context context, boolean completed) {
        putBoolean(context, KEY_INTRO_COMPLETED, completed);
    }

    /** The storage-access guide shows until the user has been through it once. */
    public static boolean shouldShowGrantGuide(Context context) {
        return !getBoolean(context, KEY_INTRO_COMPLETED, false);
    }

    public static boolean shouldShowGrantPermission(Context context) {
        return shouldShowGrantGuide(context);
    }

    public static boolean isPermissionGuideShown(Context context) {
        return getBoolean(context, KEY_PERMISSION_GUIDE_SHOWN, false);
    }

    public static void setPermissionGuideShown(Context context, boolean shown) {
        putBoolean(context, KEY_PERMISSION_GUIDE_SHOWN, shown);
    }

    public static void setNotificationPermissionDenied(Context context, boolean denied) {
        putBoolean(context, KEY_NOTIFICATION_PERMISSION_DENIED, denied);
    }

    public static boolean isBatteryPromptEnabled(Context context) {
        return getBoolean(context, KEY_BATTERY_PROMPT, true);
    }

    public static void setBatteryPromptEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_BATTERY_PROMPT, enabled);
    }

    public static boolean shouldShowExitDialog(Context context) {
        return getBoolean(context, KEY_SHOW_EXIT_DIALOG, true);
    }

    public static void setShowExitDialog(Context context, boolean show) {
        putBoolean(context, KEY_SHOW_EXIT_DIALOG, show);
    }

    public static boolean isRateDialogEnabled(Context context) {
        return getBoolean(context, KEY_RATE_DIALOG, true);
    }

    public static void setRateDialogEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_RATE_DIALOG, enabled);
    }

    public static int getRateScreenCount(Context context) {
        return prefs(context).getInt(KEY_RATE_SCREEN_COUNT, 0);
    }

    public static void setRateScreenCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_RATE_SCREEN_COUNT, count).apply();
    }

    public static boolean shouldShowImportantNote(Context context) {
        return getBoolean(context, KEY_IMPORTANT_NOTE, true);
    }

    public static void setShowImportantNote(Context context, boolean show) {
        putBoolean(context, KEY_IMPORTANT_NOTE, show);
    }

    // ---- times and ads --------------------------------------------------------------------

    /** SystemClock.elapsedRealtime() when the app was last active (AbsLifeCycleApplication). */
    public static void saveLastActiveTime(Context context) {
        prefs(context).edit().putLong(KEY_LAST_ACTIVE_TIME, SystemClock.elapsedRealtime()).apply();
    }

    public static long getLastActiveTime(Context context) {
        return prefs(context).getLong(KEY_LAST_ACTIVE_TIME, 0L);
    }

    public static void saveFirstOpenTime(Context context) {
        prefs(context).edit().putLong(KEY_FIRST_OPEN_TIME, System.currentTimeMillis()).apply();
    }

    public static long getFirstOpenTime(Context context) {
        return prefs(context).getLong(KEY_FIRST_OPEN_TIME, 0L);
    }

    /** SystemClock.elapsedRealtime() of the last full-screen ad shown outside the app; 0 if none. */
    public static long getLastAdShownTime(Context context) {
        return prefs(context).getLong(KEY_LAST_AD_SHOWN_TIME, 0L);
    }

    /** Whether AppCheckService also preloads the extra in-app ad. */
    public static boolean getPreloadPlacement(Context context) {
        return getBoolean(context, KEY_PRELOAD_EXTRA_AD, false);
    }
}
