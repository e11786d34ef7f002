package app.ads;

import ae.l_2;

public interface ConsentCallback {
    void onConsentFormLoaded(l6.e_2 form);

    void onConsentManagerSet(ConsentManager consentManager);

    void onConsentRequired();

    /**
     * Static default bodies for ConsentCallback methods; applyDefaults is empty.
     */
    final class ConsentCallbackDefaults {
        public static void applyConsentManager(ConsentCallback consentCallback, ConsentManager consentManager) {
            l_2.e(consentManager, "consentManager");
        }

        public static void applyDefaults(ConsentCallback consentCallback) {
        }
    }
}
