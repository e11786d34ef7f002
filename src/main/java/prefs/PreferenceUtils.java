package prefs;

import android.content.Context;

import utils.PreferenceStore;

/**
 * Settings of the file chooser: whether hidden files and folders are listed.
 */
public final class PreferenceUtils {
    private static final String KEY_SHOW_HIDDEN = "file_chooser_show_hidden";

    private PreferenceUtils() {
    }

    /**
     * False until the user turns hidden entries on.
     */
    public static boolean isShowHidden(Context context) {
        return PreferenceStore.getBoolean(context, KEY_SHOW_HIDDEN, false);
    }

    public static void setShowHidden(Context context, boolean showHidden) {
        PreferenceStore.putBoolean(context, KEY_SHOW_HIDDEN, showHidden);
    }
}
