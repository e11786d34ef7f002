/*
 * Offers a no-op call made before locale list setup on API 24+.
 */
package app.locale;

public final class LocaleSupport {
    public static void ensureApi24() {
        // Intentionally empty.
    }
}
