/*
 * Wraps a Mac in a framework FingerprintManager.CryptoObject for fingerprint authentication calls.
 */
package app.biometric;

import android.hardware.fingerprint.FingerprintManager;

import javax.crypto.Mac;

public final class MacCrypto {

    public static FingerprintManager.CryptoObject wrap(Mac mac) {
        return new FingerprintManager.CryptoObject(mac);
    }

}
