package screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import prefs.AppPrefs;
import utils.Logger;

/**
 * Ends the "unlocked until the screen goes off" state of relock timeout -1: on screen off the flag
 * is cleared and a relock is made pending, so the app in front locks again when the screen comes
 * back. Other timeouts are left to AppLockGate.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            return;
        }
        if (AppPrefs.getRelockTimeout(context) == -1) {
            Logger.debug("ScreenStateReceiver - screen off, relock");
            AppPrefs.setUnlockedUntilScreenOff(context, false);
            AppPrefs.setRelockPending(context, true);
        }
    }
}
