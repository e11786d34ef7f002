/*
 * Fixed integer view IDs for the cover image, video play icon and selected icon, set once in a
 * static initializer.
 */
package app.resources.ids;

public final class PrivateViewIds {
    public static final int coverImageId;

    public static final int videoPlayIconId;

    public static final int selectedIconId;

    static {
        coverImageId = 2131166055;
        videoPlayIconId = 2131166056;
        selectedIconId = 2131166057;
    }
}
