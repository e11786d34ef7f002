/*
 * Fixed integer IDs for the rename, delete, unlock and info menu entries, assigned once when the
 * class is initialized.
 */
package app.resources.ids;

public final class MenuIds {
    public static final int renameMenuId;

    public static final int deleteMenuId;

    public static final int unlockMenuId;

    public static final int infoMenuId;

    static {
        renameMenuId = 2131296600;
        deleteMenuId = 2131296884;
        unlockMenuId = 2131296885;
        infoMenuId = 2131297113;
    }
}
