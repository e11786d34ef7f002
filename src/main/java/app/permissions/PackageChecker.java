/*
 * Wraps a Context so callers can query permissions, installed-package metadata, app labels and
 * icons, and the calling process's identity through one object. Most methods forward to
 * PackageManager and let NameNotFoundException propagate for unknown packages. The two caller
 * checks use Binder.getCallingUid. They describe the IPC caller only while a binder transaction is
 * being handled; outside one, that uid is this process's own.
 */
package app.permissions;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

public class PackageChecker {
    /**
     * Protected so that subclasses can use the same Context.
     */
    protected final Context context;

    public PackageChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns PERMISSION_GRANTED if either the current IPC caller or this app holds the
     * permission, and PERMISSION_DENIED otherwise.
     */
    public int checkOwnPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission);
    }

    @ResultIgnorabilityUnspecified
    public int checkPackagePermission(String permission, String packageName) {
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    @ResultIgnorabilityUnspecified
    public ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Looks up ApplicationInfo with flags 0 and asks PackageManager for the label shown to users.
     */
    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager()
                      .getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    @ResultIgnorabilityUnspecified
    public androidx.core.util.Pair<CharSequence, Drawable> getAppLabelAndIcon(String packageName) throws PackageManager.NameNotFoundException {
        // Looks the package up once and reuses the ApplicationInfo for both the label and the
        // icon.
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        return androidx.core.util.Pair.create(context.getPackageManager().getApplicationLabel(applicationInfo),
                                    context.getPackageManager().getApplicationIcon(applicationInfo));
    }

    @ResultIgnorabilityUnspecified
    public PackageInfo getInstalledPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isCallerInstantApp() {
        // When the caller is this process, the answer comes from InstantAppChecker for this app's
        // own context.
        if (Binder.getCallingUid() == android.os.Process.myUid())
            return InstantAppChecker.isInstantApp(context);

        // The caller's uid is looked up only from Android O on; otherwise the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String className = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            // getNameForUid can return null for an unknown uid, and that case also yields false.
            if (className != null)
                return context.getPackageManager().isInstantApp(className);
        }

        return false;
    }

    /**
     * Returns true only when originatingPackage is installed under callingUid.
     */
    @TargetApi(19)
    public final boolean isPackageOfUid(int callingUid, String originatingPackage) {
        // From KitKat on, app ops verifies the pairing; a SecurityException means the package does
        // not belong to the uid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOps == null)
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                // checkPackage returns normally on a match and throws SecurityException otherwise.
                // Reaching the next line therefore means the pair is valid.
                appOps.checkPackage(callingUid, originatingPackage);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        } else {
            // Before KitKat the uid's package list is searched by exact name. A null package name
            // or a uid with no packages yields false. For example, a uid shared by two packages
            // matches either name.
            String[] packages = context.getPackageManager().getPackagesForUid(callingUid);
            if (originatingPackage == null || packages == null)
                return false;

            for (int i = 0; i < packages.length; i++) {
                if (originatingPackage.equals(packages[i]))
                    return true;
            }
            return false;
        }
    }
}
