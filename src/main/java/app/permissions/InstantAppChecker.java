package app.permissions;

import android.content.Context;
import android.os.Build;

/**
 * Whether this app runs as an instant app; the platform answers from Android O on, earlier
 * releases have none.
 */
public final class InstantAppChecker {

    private InstantAppChecker() {
    }

    public static boolean isInstantApp(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context == null) {
            return false;
        }
        return context.getPackageManager().isInstantApp();
    }
}
