/*
 * Reads and writes the PIN and pattern lock passwords as strings in PreferenceStore under two
 * separate keys.
 */
package app.lock.password;

import android.content.Context;

import app.lock2.LockType;

import utils.PreferenceStore;

public class PasswordStore {

    /**
     * Any lock type other than PIN reads the pattern key. A password that was never set comes back
     * as an empty string.
     */
    public static String getPassword(Context ctx, LockType lockType) {
        if (lockType == LockType.PIN) {
            return PreferenceStore.getString(ctx, "module.lockview.PIN_PASSWORD", "");
        } else {
            return PreferenceStore.getString(ctx, "module.lockview.PATTERN_PASSWORD", "");
        }
    }

    public static void setPinPassword(Context ctx, String password) {
        PreferenceStore.putString(ctx, "module.lockview.PIN_PASSWORD", password);
    }

    public static void setPatternPassword(Context ctx, String password) {
        PreferenceStore.putString(ctx, "module.lockview.PATTERN_PASSWORD", password);
    }

}
