/*
 * Static bind, unbind and reset entry points for a RewardedAdWrapper listener; each method body is
 * empty.
 */
package app.ads2;

public final class RewardedAdListeners {

    public static void bindCallback(RewardedAdWrapper.RewardedAdListener listener) {
    }

    public static void unbindCallback(RewardedAdWrapper.RewardedAdListener listener) {
    }

    public static void resetCallback(RewardedAdWrapper.RewardedAdListener listener) {
    }
}
