package app.listeners;

/**
 * Receives start, stop and destroy notifications, one method for each.
 */
public interface LifecycleListener {
    void onStart();

    void onStop();

    void onDestroy();
}
