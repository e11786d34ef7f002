package navigation;

import android.app.Activity;

import com.storevn.applock.R;

/**
 * Transitions between the launcher screen and the screen it routes to.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /**
     * Called after the launcher started the next screen and before it finishes: the next screen
     * fades in over it.
     */
    public static void finishLaunch(Activity activity) {
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
