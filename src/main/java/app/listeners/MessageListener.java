/*
 * Callback that receives a single text message per call.
 */
package app.listeners;

public interface MessageListener {
    void onMessage(String message);
}
