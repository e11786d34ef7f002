/*
 * Wraps a Cipher in a framework FingerprintManager.CryptoObject for fingerprint authentication.
 */
package app.biometric;

import android.hardware.fingerprint.FingerprintManager;

import javax.crypto.Cipher;

public final class CipherCrypto {

    public static FingerprintManager.CryptoObject wrap(Cipher c) {
        return new FingerprintManager.CryptoObject(c);
    }

}
