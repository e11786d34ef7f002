package oem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Several phone makers stop apps running in the background unless the user allows it on a page of
 * their own (auto-start / background launch). These are the known pages.
 */
public class OemPermissions {

    private static final ComponentName[] BACKGROUND_PAGES = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"),
            new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
    };

    /** True when this device has a maker page for letting the app run in the background. */
    public static boolean isRunningBackgroundAllowed(Context context) {
        return findBackgroundPage(context) != null;
    }

    /**
     * Opens the maker's background page. When the device has none, or it cannot be opened,
     * onUnavailable runs instead (it may be null).
     */
    public static void openRunningBackground(Context context, Runnable onUnavailable) {
        Intent intent = findBackgroundPage(context);
        if (intent != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                // Falls through to onUnavailable.
            }
        }
        if (onUnavailable != null) {
            onUnavailable.run();
        }
    }

    private static Intent findBackgroundPage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (ComponentName component : BACKGROUND_PAGES) {
            Intent intent = new Intent().setComponent(component);
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        return null;
    }
}
