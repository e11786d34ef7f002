// Stand-in for uccmawei FingerprintIdentify (com.wei.android.lib.fingerprintidentify), which is not
// served from Maven Central: not the real library. The members the app calls, with the library's
// names, done over the platform FingerprintManager (API 23+); the vendor SDKs the real library
// also tries (Samsung Pass, MeiZu) are not part of it.
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {

    private final Context context;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private BaseFingerprint.ExceptionListener exceptionListener;
    private BaseFingerprint.IdentifyListener identifyListener;
    private boolean supportAndroidL;
    private boolean canceled;
    private int maxAvailableTimes;
    private int failedTimes;

    public FingerprintIdentify(Context context) {
        this.context = context;
    }

    /** Kept for the vendor SDKs of Android L devices, which this stand-in does not have. */
    public void setSupportAndroidL(boolean supportAndroidL) {
        this.supportAndroidL = supportAndroidL;
    }

    public void setExceptionListener(BaseFingerprint.ExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    public void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Throwable e) {
            onException(e);
        }
    }

    public boolean isHardwareEnable() {
        try {
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } catch (Throwable e) {
            onException(e);
            return false;
        }
    }

    public boolean isRegisteredFingerprint() {
        try {
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        } catch (Throwable e) {
            onException(e);
            return false;
        }
    }

    public boolean isFingerprintEnable() {
        return isHardwareEnable() && isRegisteredFingerprint();
    }

    /**
     * Reports onNotMatch after each wrong finger and onFailed once maxAvailableTimes wrong fingers
     * were read or the sensor gave up (isDeviceLocked true for a lockout).
     */
    public void startIdentify(int maxAvailableTimes, BaseFingerprint.IdentifyListener listener) {
        this.maxAvailableTimes = maxAvailableTimes;
        this.identifyListener = listener;
        this.failedTimes = 0;
        this.canceled = false;
        if (!isFingerprintEnable()) {
            return;
        }
        try {
            cancellationSignal = new CancellationSignal();
            fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    if (!canceled && identifyListener != null) {
                        identifyListener.onSucceed();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    if (canceled || identifyListener == null) {
                        return;
                    }
                    failedTimes++;
                    if (failedTimes >= FingerprintIdentify.this.maxAvailableTimes) {
                        cancelIdentify();
                        identifyListener.onFailed(false);
                    } else {
                        identifyListener.onNotMatch(FingerprintIdentify.this.maxAvailableTimes - failedTimes);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (canceled || identifyListener == null || errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        return;
                    }
                    identifyListener.onFailed(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT);
                }
            }, null);
        } catch (Throwable e) {
            onException(e);
            if (identifyListener != null) {
                identifyListener.onStartFailedByDeviceLocked();
            }
        }
    }

    public void cancelIdentify() {
        canceled = true;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private void onException(Throwable e) {
        if (exceptionListener != null) {
            exceptionListener.onCatchException(e);
        }
    }
}
