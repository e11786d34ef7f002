package ads;

/**
 * Told by AdController when the unlock-screen banner has loaded with no screen showing it yet.
 */
public interface AdListener {
    void onAdEvent();
}
