/*
 * Callback contract for consent events. The nested defaults class supplies empty bodies, and
 * applyConsentManager only rejects a null manager.
 */
package app.ads;

import com.google.android.ump.FormError;

import kotlin.jvm.internal.Intrinsics;

public interface ConsentCallback {
    void onConsentFormLoaded(FormError form);

    void onConsentManagerSet(ConsentManager consentManager);

    void onConsentRequired();

    final class ConsentCallbackDefaults {
        public static void applyConsentManager(ConsentCallback consentCallback, ConsentManager consentManager) {
            Intrinsics.checkNotNullParameter(consentManager, "consentManager");
        }

        public static void applyDefaults(ConsentCallback consentCallback) {
        }
    }
}
