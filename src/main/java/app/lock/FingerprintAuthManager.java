/*
 * Runs fingerprint scanning through the FingerprintIdentify library for one caller at a time, and
 * the caller is identified by an integer hash code. startAuthFor makes that code the owner, builds
 * the authenticator and starts a scan whose callback is bound to the code, so results meant for an
 * older owner are ignored. A failed scan is retried through retryRunnable after half a second, up
 * to five times, after which listeners get onStop2. A match stops the scan and listeners get
 * onDestroy2. Two AuthState records keep a start and a stop from overlapping: a call that arrives
 * while the other is running is marked pending and replayed afterwards if it is the newer one.
 */
package app.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;

import utils.Logger;
import app.listeners.LifecycleListener;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.util.ArrayList;
import java.util.List;

public class FingerprintAuthManager {

    /**
     * The context field is only ever set from getApplicationContext(), in initAuthenticator and
     * startAuthFor.
     */
    @SuppressLint("StaticFieldLeak")
    private static FingerprintAuthManager instance;

    /**
     * processing is true only while a start or stop runs. pending marks a request that arrived
     * during that time. timestamp, taken from elapsedRealtime, decides whether the pending request
     * is newer than the other operation.
     */
    private static class AuthState {

        public long timestamp;

        public boolean processing;

        public boolean pending;

        public AuthState() {
            this.timestamp = 0;
            this.processing = false;
            this.pending = false;
        }
    }

    private final List<LifecycleListener> listeners = new ArrayList<>();
    private Context context;
    private FingerprintIdentify authenticator;
    private BaseFingerprint.IdentifyListener callback;

    /**
     * Counts the retries made for the current owner. It is reset by stopAuth, by a change of hash
     * code and when scheduleRetry reaches the limit.
     */
    private int failCount = 0;

    /**
     * -1 means that no caller owns the scan, and stopAuth sets it back to -1.
     */
    private int authHashCode = -1;
    /**
     * Built with no arguments, so it posts retryRunnable to the looper of the thread that first
     * creates the singleton.
     */
    private final Handler handler = new Handler();


    /**
     * Set after startIdentify and cleared by stopAuth; startAuthFor uses it to skip a restart for
     * the same owner.
     */
    private volatile boolean scanning = false;

    private final AuthState startState = new AuthState();

    private final AuthState stopState = new AuthState();
    /**
     * stopAuth zeroes failCount and sets the owner to -1, so both are saved and restored around
     * it. For example, owner 42 with failCount 2 becomes 3, is cleared to 0 and -1, is restored to
     * 42 and 3, and then scanning restarts for 42 with no new listener.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (FingerprintAuthManager.this.context == null) {
                return;
            }
            FingerprintAuthManager.this.failCount = FingerprintAuthManager.this.failCount + 1;
            int retryHashCode = FingerprintAuthManager.this.authHashCode;
            int retryFailCount = FingerprintAuthManager.this.failCount;
            FingerprintAuthManager.this.stopAuth(retryHashCode);
            FingerprintAuthManager.this.authHashCode = retryHashCode;
            FingerprintAuthManager.this.failCount = retryFailCount;
            Logger.info("tryInitFingerprintIdentify " + FingerprintAuthManager.this.failCount);
            // retry=true makes a new construction failure schedule another attempt instead of
            // ending the loop.
            if (FingerprintAuthManager.this.initAuthenticator(FingerprintAuthManager.this.context, true)) {
                FingerprintAuthManager.this.startAuthFor(FingerprintAuthManager.this.context, FingerprintAuthManager.this.authHashCode, null);
            }
        }
    };

    /**
     * Captures the hash code at creation; onFailed and onStartFailedByDeviceLocked schedule a
     * retry, onNotMatch only shows a toast.
     */
    private BaseFingerprint.IdentifyListener createAuthCallback(final int currentAuthHashCode) {
        // Each method compares the captured code with the live owner, so a late result from a scan
        // cancelled for another caller is dropped.
        return new BaseFingerprint.IdentifyListener() {
            @Override
            public void onSucceed() {
                if (currentAuthHashCode == authHashCode) {
                    FingerprintAuthManager.this.notifySucceeded();
                }
            }

            @Override
            public void onFailed(boolean isDeviceLocked) {
                if (currentAuthHashCode == authHashCode) {
                    Logger.info("onFailed - isDeviceLocked: " + isDeviceLocked);
                    FingerprintAuthManager.this.scheduleRetry();
                }
            }

            @Override
            public void onStartFailedByDeviceLocked() {
                if (currentAuthHashCode == authHashCode) {
                    Logger.info("onStartFailedByDeviceLocked");
                    FingerprintAuthManager.this.scheduleRetry();
                }
            }

            @Override
            public void onNotMatch(int availableTimes) {
                if (currentAuthHashCode == authHashCode) {
                    Logger.info("onNotMatch - availableTimes: " + availableTimes);
                    if (context != null){
                        ToastUtils.showShort(context.getString(R.string.msg_fingerprint_does_not_match));
                    }
                }
            }
        };
    }

    public static FingerprintAuthManager getInstance() {
        if (instance == null) {
            instance = new FingerprintAuthManager();
        }
        return instance;
    }

    /**
     * Stores the application context on every call, even when an authenticator already exists, and
     * then returns true without building a new one. With retry false a construction failure only
     * returns false; with retry true it, and any later error the library reports, schedules a
     * retry.
     */
    private boolean initAuthenticator(Context context2, boolean retry) {
        if (context2 == null) {
            return false;
        }
        context = context2.getApplicationContext();
        if (this.authenticator == null) {
            try {

                authenticator = new FingerprintIdentify(context2);
                authenticator.setSupportAndroidL(true);
                authenticator.setExceptionListener(error -> onInitError(retry, error));
                authenticator.init();
                return true;

            } catch (Exception e) {
                Logger.error(e);
                if (retry) {
                    scheduleRetry();
                }
                return false;
            }
        } else {
            return true;
        }
    }

    private void onInitError(boolean retry,Throwable error){
        Logger.info(error);
        if (retry) {
            scheduleRetry();
        }
    }


    /**
     * Stops the scan with the current owner's code before notifying, so scanning is already false
     * when listeners run. It iterates a copy so that a listener can remove itself during the
     * callback.
     */
    private void notifySucceeded() {
        stopAuth(authHashCode);
        List<LifecycleListener> listenersCopy = new ArrayList<>(listeners);
        for (int i = 0; i < listenersCopy.size(); i++) {
            LifecycleListener listener = listenersCopy.get(i);
            if (listener != null) {
                listener.onDestroy2();
            }
        }
    }

    /**
     * Reached only from scheduleRetry once the retry limit is hit, and it uses the same
     * stop-then-copy pattern as notifySucceeded.
     */
    private void notifyFailed() {
        stopAuth(authHashCode);
        List<LifecycleListener> listenersCopy = new ArrayList<>(listeners);
        for (int i = 0; i < listenersCopy.size(); i++) {
            LifecycleListener listener = listenersCopy.get(i);
            if (listener != null) {
                listener.onStop2();
            }
        }
    }

    /**
     * The owner code is captured first so that the callback is bound to whoever owned the scan at
     * call time. If a start or stop is already running, the request is stored as a pending start
     * and returned; stopAuth replays it later if the start is newer.
     */
    private void startAuth(Context context2) {
        int currentAuthHashCode = authHashCode;
        handler.removeCallbacks(retryRunnable);
        if (startState.processing || stopState.processing) {
            startState.timestamp = SystemClock.elapsedRealtime();
            startState.pending = true;
            Logger.info("RETURN startAuth when " + (startState.processing ? "startAuthState.processing" : "stopAuthState.processing") + " - hashCode: " + authHashCode);
            return;
        }
        startState.timestamp = SystemClock.elapsedRealtime();
        startState.processing = true;
        startState.pending = false;
        Logger.info("START AuthFinger - hashCode: " + authHashCode);
        if (authenticator == null) {
            initAuthenticator(context2, true);
        }
        callback = createAuthCallback(currentAuthHashCode);
        authenticator.startIdentify(5, callback);
        scanning = true;
        startState.processing = false;
        Logger.debug("AuthFinger STARTED - hashCode: " + authHashCode);
        // A stop that arrived during this start, and is newer than it, is run now, so a start
        // followed by a stop ends with scanning stopped.
        if (stopState.pending && stopState.timestamp > startState.timestamp) {
            Logger.info("stopAuthFinger when stopAuthState.pending = TRUE - hashCode: " + authHashCode);
            stopAuth(currentAuthHashCode);
        }
        stopState.pending = false;
    }

    /**
     * With failCount from 0 to 4 a retry is posted 500 ms later, and any queued retry is dropped
     * first. At 5 the count goes back to 0 and listeners get onStop2.
     */
    private void scheduleRetry() {
        if (failCount < 5) {
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 500L);
            return;
        }
        failCount = 0;
        notifyFailed();
    }

    public void addListener(LifecycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The four query methods call initAuthenticator with retry false, so a failed construction
     * returns false and does not start the retry loop.
     */
    public boolean isAvailable(Context context2) {
        return initAuthenticator(context2, false) && authenticator != null && authenticator.isFingerprintEnable();
    }

    /**
     * True only when a fingerprint is enrolled, fingerprint use is enabled and the hardware is
     * enabled.
     */
    public boolean canAuthenticate(Context context2) {
        return initAuthenticator(context2, false) && authenticator != null && authenticator.isRegisteredFingerprint() && authenticator.isFingerprintEnable() && authenticator.isHardwareEnable();
    }

    public boolean hasEnrollment(Context context2) {
        return initAuthenticator(context2, false) && authenticator != null && authenticator.isRegisteredFingerprint();
    }

    public boolean isSensorActive(Context context2) {
        return initAuthenticator(context2, false) && authenticator != null && authenticator.isHardwareEnable();
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    /**
     * Does nothing, not even registering the listener, when fingerprint is disabled in prefs. A
     * new hash code cancels the current authenticator and resets failCount. The owner stays
     * unchanged until the new code is assigned below, so the old owner's callbacks are ignored
     * from then on.
     */
    public void startAuthFor(Context context2, int hashCode, LifecycleListener listener) {
        if (!prefs.AppPrefs.isFingerprintEnabled(context2)) {
            return;
        }
        if (listener != null) {
            addListener(listener);
        }
        if (hashCode != authHashCode && authenticator != null) {
            Logger.info("\nstopAuthFinger when hashCode changed: \nold hashCode: " + authHashCode + "\nnew hashCode: " + hashCode);
            authenticator.cancelIdentify();
            authenticator = null;
            failCount = 0;
        }
        if (scanning && hashCode == authHashCode) {
            Logger.info("RETURN when scanning..." + hashCode);
            return;
        }
        context = context2.getApplicationContext();
        authHashCode = hashCode;
        if (initAuthenticator(context2, true)) {
            startAuth(context2);
        }

    }

    /**
     * Returns without effect when nothing was started, or when the code does not match the
     * owner's, so one caller can't stop another's scan. A stop requested during a running start or
     * stop is marked pending instead.
     */
    public void stopAuth(int currentHashCode) {
        if (authenticator == null && authHashCode < 0) {
            return;
        }
        if (currentHashCode != authHashCode) {
            Logger.debug("\nRETURN stopAuthFinger - when hashCode not match:\nmFingerPrintAuthHashCode: " + authHashCode + "\nhashCode: " + currentHashCode);
            return;
        }
        handler.removeCallbacks(retryRunnable);
        if (startState.processing || stopState.processing) {
            stopState.timestamp = SystemClock.elapsedRealtime();
            stopState.pending = true;
            Logger.info("RETURN stopAuthFinger when " + (startState.processing ? "startAuthState.processing" : "stopAuthState.processing") + " - hashCode: " + authHashCode);
            return;
        }
        stopState.timestamp = SystemClock.elapsedRealtime();
        stopState.processing = true;
        stopState.pending = false;
        try {
            if (authenticator != null) {
                Logger.debug("STOP AuthFinger - hashCode: " + currentHashCode);
                authenticator.cancelIdentify();
                authenticator = null;
                callback = null;
                Logger.debug("Auth finger STOPPED - hashCode: " + currentHashCode);
            }
            scanning = false;
            stopState.processing = false;
            authHashCode = -1;
            failCount = 0;
            // A start that was queued during this stop, and is newer than it, is replayed with the
            // stored application context.
            if (startState.pending && startState.timestamp > stopState.timestamp) {
                Logger.info("\nStart AuthFingerprint after stop auth fingerprint when startAuthState.pending = true \nmFingerPrintAuthHashCode = " + authHashCode + ", hashCode: " + currentHashCode);
                startAuth(context);
            }
            startState.pending = false;

        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
