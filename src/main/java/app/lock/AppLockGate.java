package app.lock;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import prefs.AppPrefs;

public class AppLockGate {
    /**
     * True while the package may stay open, false when it must lock. A timeout of -1 keeps it open
     * until the screen goes off (once unlocked since then); 0 always locks. Packages missing from
     * the unlocked map return false, so they lock.
     */
    public static boolean staysUnlocked(Context context, String packageName, String foreground) {
        int lockTime = AppPrefs.getRelockTimeout(context);

        if (lockTime == -1 && AppPrefs.isUnlockedUntilScreenOff(context)) return true;
        if (lockTime == 0) return false;

        Map<String, Long> unlockedMap = AppPrefs.getUnlockedApps();
        if (!unlockedMap.containsKey(packageName)) return false;

        if (TextUtils.equals(packageName, "com.android.systemui.recent") && TextUtils.equals(foreground, "com.miui.home")) {
            return false;
        }

        Long val = unlockedMap.get(packageName);
        long unlockedAt = val != null ? val : 0;
        return !isTimeExpired(context, unlockedAt);
    }

    public static boolean isTimeExpired(Context context, long unlockedAt) {
        // The timeout is in seconds. For example, 30 gives 30,000 ms, and it counts as expired
        // once that much has elapsed.
        long timeoutMillis = AppPrefs.getRelockTimeout(context) * 1000L;
        long now = System.currentTimeMillis();
        return now - unlockedAt >= timeoutMillis;
    }
}
