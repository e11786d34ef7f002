package apputils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.studio.vault.data.models.AppEntity;

import java.util.Arrays;
import java.util.List;

/**
 * Package rules of the app list: the synthetic recent-apps row, the packages that uninstall
 * protection needs locked, the dialer and built-in packages whose icons come from elsewhere.
 */
public class AppHiddenUtils {

    /** Package name of the synthetic row that locks the recent-apps screen. */
    public static final String RECENT_APPS_PACKAGE = "com.android.systemui.recent";

    // Settings and the Play Store must stay locked while uninstall protection is on.
    private static final List<String> PROTECTED_PACKAGES = Arrays.asList(
            "com.android.vending", "com.android.settings");

    // Uninstalls go through the package installer, which has no launcher entry of its own.
    private static final List<String> HIDDEN_PACKAGES = Arrays.asList(
            "com.android.packageinstaller", "com.google.android.packageinstaller");

    private static final List<String> DIALER_PACKAGES = Arrays.asList(
            "com.android.dialer", "com.google.android.dialer", "com.samsung.android.dialer",
            "com.android.contacts", "com.samsung.android.contacts");

    // File managers of the system, shown with the internal-storage icon when they have none.
    private static final List<String> BUILT_IN_PACKAGES = Arrays.asList(
            "com.android.documentsui", "com.google.android.documentsui",
            "com.android.externalstorage");

    public static boolean isRecentAppsEntity(AppEntity entity) {
        return entity != null && TextUtils.equals(entity.getPackageName(), RECENT_APPS_PACKAGE);
    }

    public static boolean isHidden(AppEntity entity) {
        return isRecentAppsEntity(entity);
    }

    public static boolean isProtectedPackage(String packageName) {
        return packageName != null && PROTECTED_PACKAGES.contains(packageName);
    }

    public static boolean isHiddenPackage(String packageName) {
        return packageName != null && HIDDEN_PACKAGES.contains(packageName);
    }

    public static boolean isDialerPackage(String packageName) {
        return packageName != null && DIALER_PACKAGES.contains(packageName);
    }

    public static boolean isBuiltInPackage(String packageName) {
        return packageName != null && BUILT_IN_PACKAGES.contains(packageName);
    }

    /**
     * The app that answers the dial action, with its label and icon. Without one, the entry has
     * only the package "com.android.dialer" and no icon.
     */
    public static AppEntity getDialerEntry(PackageManager packageManager) {
        AppEntity entity = new AppEntity();
        entity.setPackageName("com.android.dialer");
        ResolveInfo info = packageManager.resolveActivity(new Intent(Intent.ACTION_DIAL), 0);
        if (info != null && info.activityInfo != null) {
            entity.setPackageName(info.activityInfo.packageName);
            entity.setName(info.loadLabel(packageManager).toString());
            entity.setIcon(info.loadIcon(packageManager));
        }
        return entity;
    }
}
