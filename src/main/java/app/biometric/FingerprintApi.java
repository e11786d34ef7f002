/*
 * Bridges fingerprint calls to the platform FingerprintManager. getManager yields the system
 * service from API 23 on and null below, and each public method treats null as no support.
 * authenticate converts the CryptoObject and AuthenticationCallback of this class into the
 * platform types. The platform callback adapter converts each event back, turning the result's
 * crypto object into a new CryptoObject of this class that holds the same cipher, signature or
 * mac.
 */
package app.biometric;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The platform FingerprintManager behind BiometricHelper, with its own crypto object and callback
 * types. FingerprintManager exists only from API 23; below that there is no hardware and nothing
 * is enrolled.
 */
public final class FingerprintApi {

    private FingerprintApi() {
    }

    private static FingerprintManager getManager(Context context) {
        // Below API 23 the service does not exist, and the null returned here means no support in
        // every public method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        FingerprintManager manager = getManager(context);
        // False both without a manager and with hardware but no enrolled finger.
        return manager != null && manager.hasEnrolledFingerprints();
    }

    public static boolean isHardwareDetected(Context context) {
        FingerprintManager manager = getManager(context);
        return manager != null && manager.isHardwareDetected();
    }

    /** cancel is an android.os.CancellationSignal or null. */
    public static void authenticate(Context context, CryptoObject crypto, int flags, Object cancel,
                                    AuthenticationCallback callback, Handler handler) {
        FingerprintManager manager = getManager(context);
        // Without a manager nothing is started and the callback is never called, so callers get no
        // error event on old devices.
        if (manager == null) {
            return;
        }
        // cancel must be a CancellationSignal or null, or the cast throws ClassCastException. A
        // null crypto object starts authentication without one.
        manager.authenticate(wrap(crypto), (CancellationSignal) cancel, flags, wrap(callback), handler);
    }

    private static FingerprintManager.CryptoObject wrap(CryptoObject crypto) {
        // Checks cipher, then signature, then mac. A CryptoObject built by one constructor has at
        // most one of them set; one built from a null argument has none and maps to null.
        if (crypto == null) {
            return null;
        } else if (crypto.getCipher() != null) {
            return CipherCrypto.wrap(crypto.getCipher());
        } else if (crypto.getSignature() != null) {
            return SignatureCrypto.wrap(crypto.getSignature());
        } else if (crypto.getMac() != null) {
            return MacCrypto.wrap(crypto.getMac());
        }
        return null;
    }

    /**
     * Reverse of wrap, used for the success result. The platform result's crypto object is null
     * when authentication ran without one, and then null is passed on.
     */
    private static CryptoObject unwrap(FingerprintManager.CryptoObject crypto) {
        if (crypto == null) {
            return null;
        } else if (crypto.getCipher() != null) {
            return new CryptoObject(crypto.getCipher());
        } else if (crypto.getSignature() != null) {
            return new CryptoObject(crypto.getSignature());
        } else if (crypto.getMac() != null) {
            return new CryptoObject(crypto.getMac());
        }
        return null;
    }

    private static FingerprintManager.AuthenticationCallback wrap(final AuthenticationCallback callback) {
        // callback must not be null: each event is forwarded as it arrives, and a null callback
        // throws on the first one.
        return new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                callback.onAuthenticationError(errMsgId, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                callback.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // The new CryptoObject wraps the same cipher, signature or mac that the caller
                // passed in.
                callback.onAuthenticationSucceeded(new AuthenticationResult(unwrap(result.getCryptoObject())));
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }
        };
    }

    /** Holds one of a cipher, a signature or a mac. */
    public static class CryptoObject {
        /**
         * Each constructor sets exactly one of these three fields and leaves the other two null.
         */
        private final Cipher cipher;
        private final Signature signature;
        private final Mac mac;

        public CryptoObject(Cipher cipher) {
            this.cipher = cipher;
            this.signature = null;
            this.mac = null;
        }

        public CryptoObject(Signature signature) {
            this.cipher = null;
            this.signature = signature;
            this.mac = null;
        }

        public CryptoObject(Mac mac) {
            this.cipher = null;
            this.signature = null;
            this.mac = mac;
        }

        public Cipher getCipher() {
            return cipher;
        }

        public Signature getSignature() {
            return signature;
        }

        public Mac getMac() {
            return mac;
        }
    }

    public static final class AuthenticationResult {
        private final CryptoObject cryptoObject;

        public AuthenticationResult(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }

        public CryptoObject getCryptoObject() {
            return cryptoObject;
        }
    }

    /**
     * Every method is empty by default, so a subclass overrides only the events it needs.
     */
    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }
}
