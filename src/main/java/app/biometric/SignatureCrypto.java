/*
 * Wraps a Signature in a framework FingerprintManager.CryptoObject for fingerprint authentication
 * calls.
 */
package app.biometric;

import android.hardware.fingerprint.FingerprintManager;

import java.security.Signature;

public final class SignatureCrypto {

    public static FingerprintManager.CryptoObject wrap(Signature sig) {
        return new FingerprintManager.CryptoObject(sig);
    }

}
