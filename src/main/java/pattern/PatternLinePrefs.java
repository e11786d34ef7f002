package pattern;

import android.content.Context;

import utils.PreferenceStore;

/**
 * The "hide pattern line" setting: when on, the pattern lock draws no line while the pattern is
 * entered.
 */
public class PatternLinePrefs {

    private static final String KEY_HIDE_PATTERN_LINE = "PREF_HIDE_PATTERN_LINE";

    public static boolean isPatternLineHidden(Context context) {
        return PreferenceStore.getBoolean(context, KEY_HIDE_PATTERN_LINE, false);
    }

    public static void setPatternLineHidden(Context context, boolean hidden) {
        PreferenceStore.putBoolean(context, KEY_HIDE_PATTERN_LINE, hidden);
    }
}
