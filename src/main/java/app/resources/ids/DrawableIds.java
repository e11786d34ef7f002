/*
 * Holds fixed integer resource IDs for the active and inactive check drawables.
 */
package app.resources.ids;

public final class DrawableIds {
    public static final int checkActiveDrawable;

    public static final int checkInactiveDrawable;

    static {
        checkActiveDrawable = 2131230964;
        checkInactiveDrawable = 2131231064;
    }
}
