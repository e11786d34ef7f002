// Stand-in for uccmawei FingerprintIdentify (com.wei.android.lib.fingerprintidentify), which is not
// served from Maven Central: not the real library. Only the two listener types the app uses, with
// the library's names.
package com.wei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {

    public interface IdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }

    public interface ExceptionListener {
        void onCatchException(Throwable exception);
    }
}
