/*
 * Routes Throwable.addSuppressed by Android API level. The API level is read by reflection once,
 * in a lazily loaded holder, and the platform call is used on level 19 and above or when the level
 * is unknown. On older levels it falls back to the superclass implementation.
 */
package compat;

import kotlin.internal.PlatformImplementations;

public class SuppressedExceptionHelper extends PlatformImplementations {

    private static final class BuildInfo {
        public static final BuildInfo instance = new BuildInfo();
        public static final Integer sdkVersion;

        static {
            Integer version;
            try {
                Object field = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                version = field instanceof Integer ? (Integer) field : null;
            } catch (Throwable th) {
                version = null;
            }
            sdkVersion = version != null && version.intValue() > 0 ? version : null;
        }
    }

    private final boolean isAtLeastSdk(int sdk) {
        // An unknown level counts as new enough, so a null sdkVersion sends every call straight to
        // Throwable.addSuppressed.
        Integer num = BuildInfo.sdkVersion;
        return num == null || num.intValue() >= sdk;
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        // On a device reporting API 18 this is false and the superclass handles the call; on 19 or
        // above the platform method is used.
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
