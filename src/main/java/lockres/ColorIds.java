package lockres;

import com.storevn.applock.R;

/**
 * Colors of the pattern grid's states; stealth mode draws every state in one color.
 */
public final class ColorIds {
    public static final int normalColor = R.color.pattern_normal;
    public static final int correctColor = R.color.pattern_correct;
    public static final int wrongColor = R.color.pattern_wrong;
    public static final int stealthColor = R.color.pattern_stealth;

    private ColorIds() {
    }
}
