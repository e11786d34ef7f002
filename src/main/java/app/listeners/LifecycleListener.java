package app.listeners;

/**
 * Receives the lock screen's auth events, one method for each: a wrong PIN or pattern, the
 * fingerprint giving up, and a successful unlock.
 */
public interface LifecycleListener {
    void onAuthFailed();

    void onStop2();

    void onDestroy2();
}
