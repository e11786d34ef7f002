/*
 * Zero-argument function that the AdManager lazy holder runs to create its instance. invoke()
 * builds a new AdManager, and the Lazy wrapper keeps the first result.
 */
package app.ads;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AdManagerInstanceFactory extends Lambda<AdManager> implements Function0<AdManager> {
    public static final AdManagerInstanceFactory INSTANCE = new AdManagerInstanceFactory();

    AdManagerInstanceFactory() {
        super(0);
    }

    @Override
    public final AdManager invoke() {
        return new AdManager();
    }
}
