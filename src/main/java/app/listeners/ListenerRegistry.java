/*
 * Offers a static entry point that takes a LifecycleListener.
 */
package app.listeners;

public final class ListenerRegistry {
    public static void register(LifecycleListener listener) {
    }
}
