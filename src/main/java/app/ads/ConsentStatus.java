package app.ads;

/**
 * Declaration order sets each constant's ordinal.
 */
public enum ConsentStatus {
    NONE,
    REQUESTING,
    TIMEOUT,
    UPDATED,
    SHOWING,
    GATHERED;

    /**
     * Built from values(), so its order follows the declaration order above.
     */
    private static final td.a_2 ENTRIES = td.b_2.a(values());
}
