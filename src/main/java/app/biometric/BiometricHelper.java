/*
 * Routes fingerprint authentication and capability checks through one static delegate backed by
 * FingerprintApi. create() keeps a Context, and each public method passes that context to the
 * delegate along with the caller's arguments. On the way in, the delegate converts the app's
 * CryptoObjectWrapper and the androidx CancellationSignal into FingerprintApi forms. On the way
 * out, it wraps FingerprintApi callback events back into AuthCallback and AuthResult. The delegate
 * has no fields, so a single instance serves every helper.
 */
package app.biometric;

import android.content.Context;
import android.os.Handler;

import androidx.core.os.CancellationSignal;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class BiometricHelper {

    /**
     * Static and field-free, so every BiometricHelper instance shares it; all per-call state
     * arrives as arguments.
     */
    private static final BiometricDelegate delegate = new BiometricDelegateImpl();
    private Context context;

    private BiometricHelper(Context context) {
        this.context = context;
    }

    public static BiometricHelper create(Context context) {
        return new BiometricHelper(context);
    }

    /**
     * cryptoObject and cancel may both be null; each is passed on as null.
     */
    public void authenticate(CryptoObjectWrapper cryptoObject, int flags, CancellationSignal cancel, AuthCallback callback, Handler handler) {
        delegate.authenticate(context, cryptoObject, flags, cancel, callback, handler);
    }

    public boolean hasEnrolledFingerprints() {
        return delegate.hasEnrolledFingerprints(context);
    }

    public boolean isHardwareDetected() {
        return delegate.isHardwareDetected(context);
    }

    private interface BiometricDelegate {

        void authenticate(Context context, CryptoObjectWrapper cryptoObject, int flags, CancellationSignal cancel, AuthCallback callback, Handler handler);

        boolean hasEnrolledFingerprints(Context context);

        boolean isHardwareDetected(Context context);
    }

    // Forwards every call to FingerprintApi, converting crypto objects and callbacks between both forms.
    private static class BiometricDelegateImpl implements BiometricDelegate {

        public BiometricDelegateImpl() {
        }

        /**
         * Forwards each of the four events to the same-named method on callback. A success
         * result's crypto object is converted back through fromCompatCrypto, so a result without
         * one produces an AuthResult holding null.
         */
        private static FingerprintApi.AuthenticationCallback toCompatCallback(
                AuthCallback callback) {

            return new FingerprintApi.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    callback.onAuthenticationError(errMsgId, errString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintApi.AuthenticationResult result) {
                    callback.onAuthenticationSucceeded(
                            new AuthResult(fromCompatCrypto(result.getCryptoObject())));
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    callback.onAuthenticationHelp(helpMsgId, helpString);
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onAuthenticationFailed();
                }
            };
        }

        /**
         * Checks cipher, then signature, then mac and uses the first that is non-null. A wrapper
         * built from a null argument has all three null and maps to null, the same as a null
         * wrapper.
         */
        private static FingerprintApi.CryptoObject toCompatCrypto(CryptoObjectWrapper crypt) {
            if (crypt == null) {
                return null;
            } else if (crypt.getCipher() != null) {
                return new FingerprintApi.CryptoObject(crypt.getCipher());
            } else if (crypt.getSignature() != null) {
                return new FingerprintApi.CryptoObject(crypt.getSignature());
            } else if (crypt.getMac() != null) {
                return new FingerprintApi.CryptoObject(crypt.getMac());
            } else {
                return null;
            }
        }

        /**
         * Mirrors toCompatCrypto with the same cipher, signature, mac priority, rebuilding the
         * app-side wrapper from the FingerprintApi object.
         */
        private static CryptoObjectWrapper fromCompatCrypto(
                FingerprintApi.CryptoObject crypt) {
            if (crypt == null) {
                return null;
            } else if (crypt.getCipher() != null) {
                return new CryptoObjectWrapper(crypt.getCipher());
            } else if (crypt.getSignature() != null) {
                return new CryptoObjectWrapper(crypt.getSignature());
            } else if (crypt.getMac() != null) {
                return new CryptoObjectWrapper(crypt.getMac());
            }
            return null;
        }

        @Override
        public void authenticate(Context context, CryptoObjectWrapper cryptoObject, int flags, CancellationSignal cancel, AuthCallback callback, Handler handler) {
            // getCancellationSignalObject() unwraps the androidx signal into the object
            // FingerprintApi expects.
            FingerprintApi.authenticate(
                    context,
                    toCompatCrypto(cryptoObject),
                    flags,
                    cancel != null ? cancel.getCancellationSignalObject() : null,
                    toCompatCallback(callback),
                    handler
            );
        }

        @Override
        public boolean hasEnrolledFingerprints(Context context) {
            return FingerprintApi.hasEnrolledFingerprints(context);
        }

        @Override
        public boolean isHardwareDetected(Context context) {
            return FingerprintApi.isHardwareDetected(context);
        }
    }

    /**
     * Each constructor sets exactly one of the three fields and leaves the other two null, so at
     * most one getter returns non-null.
     */
    public static class CryptoObjectWrapper {
        private final Cipher cipher;
        private final Mac mac;
        private final Signature signature;

        public CryptoObjectWrapper(Cipher cipher) {
            this.cipher = cipher;
            this.signature = null;
            this.mac = null;
        }

        public CryptoObjectWrapper(Signature signature) {
            this.signature = signature;
            this.cipher = null;
            this.mac = null;
        }

        public CryptoObjectWrapper(Mac mac) {
            this.mac = mac;
            this.cipher = null;
            this.signature = null;
        }

        public Cipher getCipher() {
            return this.cipher;
        }

        public Mac getMac() {
            return this.mac;
        }

        public Signature getSignature() {
            return this.signature;
        }
    }

    /**
     * Every method has an empty body, so a subclass overrides only the events it cares about.
     */
    public static abstract class AuthCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        }

        public void onAuthenticationSucceeded(AuthResult result) {

        }

        public void onAuthenticationFailed() {

        }

    }

    /**
     * Built only by the delegate's success callback, carrying the converted crypto object or null.
     */
    public static final class AuthResult {
        private CryptoObjectWrapper cryptoObject;

        public AuthResult(CryptoObjectWrapper cryptoObject) {
            this.cryptoObject = cryptoObject;
        }
    }
}
