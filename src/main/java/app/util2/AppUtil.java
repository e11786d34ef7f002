package app.util2;

import android.app.usage.UsageEvents;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.util.Map;

import io.paperdb.Paper;
import prefs.AppPrefs;
import utils.Logger;

/** Helpers of the app lock: leave times, usage events, the launcher and the overlay windows. */
public class AppUtil {

    /**
     * Records now as the time the user left this unlocked package, in the map that
     * AppPrefs.getUnlockedApps reads (AppLockGate measures the relock timeout from it). A package
     * covered and not unlocked since (AppPrefs.getCoveredPackage) gets none.
     */
    public static synchronized void saveLastTimeUnlockedApp(String packageName) {
        if (TextUtils.isEmpty(packageName) || packageName.equals(AppPrefs.getCoveredPackage())) {
            return;
        }
        try {
            Map<String, Long> unlockedApps = AppPrefs.getUnlockedApps();
            unlockedApps.put(packageName, System.currentTimeMillis());
            Paper.book().write(AppPrefs.UNLOCKED_APPS, unlockedApps);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /** The newest event of the given type, or null when there is none. */
    public static UsageEvents.Event getLatestEventOfType(UsageEvents usageEvents, int eventType) {
        UsageEvents.Event latest = null;
        if (usageEvents == null) {
            return null;
        }
        while (usageEvents.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            if (event.getEventType() == eventType
                    && (latest == null || event.getTimeStamp() >= latest.getTimeStamp())) {
                latest = event;
            }
        }
        return latest;
    }

    /** The package of the home screen app that opens on HOME, or "" when none resolves. */
    public static String getDefaultLauncherPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return "";
        }
        return resolveInfo.activityInfo.packageName;
    }

    public static void goToHomeScreen(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Window flags of a full-screen lock overlay. A passive overlay (recents, masked icon) takes
     * no key focus, so the system keys keep working behind it.
     */
    public static int getWindowFlags(boolean passive) {
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        if (passive) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        return flags;
    }

    /** System UI flags: full screen, and the navigation bar hidden too unless passive. */
    @SuppressWarnings("deprecation")
    public static int getImmersiveFlags(boolean passive) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (!passive) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        return flags;
    }

    /** Fades the view in or out over duration ms, then runs endAction (may be null). */
    public static void animateAlpha(View view, boolean show, long duration, Runnable endAction) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(show ? 1f : 0f).setDuration(duration).withEndAction(() -> {
            if (!show) {
                view.setVisibility(View.GONE);
            }
            if (endAction != null) {
                endAction.run();
            }
        }).start();
    }

    public static void fadeView(View view, boolean show, long duration) {
        animateAlpha(view, show, duration, null);
    }
}
