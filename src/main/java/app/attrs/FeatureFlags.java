/*
 * Holds two compile-time boolean switches, both set to true.
 */
package app.attrs;

public final class FeatureFlags {

    public static final boolean featureEnabled = true;

    public static final boolean secondFeatureEnabled = true;
}
