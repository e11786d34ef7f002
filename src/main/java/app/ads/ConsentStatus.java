/*
 * Enumerates consent request states; ENTRIES holds the constants as a Kotlin entries list.
 */
package app.ads;

public enum ConsentStatus {
    NONE,
    REQUESTING,
    TIMEOUT,
    UPDATED,
    SHOWING,
    GATHERED;

    private static final kotlin.enums.EnumEntries<ConsentStatus> ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
