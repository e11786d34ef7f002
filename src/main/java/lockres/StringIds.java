/*
 * Gives the lock views fixed names for their keypad and pattern-grid string ids; the class only
 * holds static constants and is never instantiated.
 */
package lockres;

import com.storevn.applock.R;

/**
 * String resources of the lock views' keypad and pattern grid.
 */
public final class StringIds {
    /**
     * digit0 through digit9 are the labels of keypad keys 0 to 9, one constant per key.
     */
    public static final int digit0 = R.string.digit_0;
    public static final int digit1 = R.string.digit_1;
    public static final int digit2 = R.string.digit_2;
    public static final int digit3 = R.string.digit_3;
    public static final int digit4 = R.string.digit_4;
    public static final int digit5 = R.string.digit_5;
    public static final int digit6 = R.string.digit_6;
    public static final int digit7 = R.string.digit_7;
    public static final int digit8 = R.string.digit_8;
    public static final int digit9 = R.string.digit_9;
    public static final int patternTooShort = R.string.msg_pattern_too_short;

    /**
     * Private, so the class serves only as a holder of its constants.
     */
    private StringIds() {
    }
}
