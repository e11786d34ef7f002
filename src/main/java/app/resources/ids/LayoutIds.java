/*
 * Fixed integer resource IDs for the grid and list file layouts.
 */
package app.resources.ids;

public final class LayoutIds {
    public static final int gridFileLayout;

    public static final int listFileLayout;

    static {
        gridFileLayout = 2131492920;
        listFileLayout = 2131492924;
    }
}
