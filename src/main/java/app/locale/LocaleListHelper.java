/*
 * Builds a LocaleList from an array of locales, in the given order.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListHelper {
    public static LocaleList createLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }
}
