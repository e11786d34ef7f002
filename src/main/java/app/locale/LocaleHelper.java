/*
 * Stores a chosen language code in preferences and builds a Context whose resources use the
 * matching Locale. wrapContext reads the saved code, while setLanguage saves a new code first.
 * Both pass through createLocaleContext, which turns the code into a Locale, makes it the JVM
 * default and applies it to the configuration in the way the device's API level supports. The code
 * "auto" means the device's system locale is followed.
 */
package app.locale;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import utils.PreferenceStore;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Sentinel meaning "use the system locale"; getSavedLanguage also returns it when no language
     * has been saved yet.
     */
    static String DEFAULT_LANGUAGE = "auto";

    public static String getSavedLanguage(Context ctx) {
        return PreferenceStore.getString(ctx, LANGUAGE_KEY, DEFAULT_LANGUAGE);
    }

    @SuppressLint("ApplySharedPref")
    private static void saveLanguage(Context ctx, String language) {
        PreferenceStore.putString(ctx, LANGUAGE_KEY, language);
    }

    public static Context wrapContext(Context context) {
        String lang = getSavedLanguage(context);
        return createLocaleContext(context, lang);
    }

    private static String LANGUAGE_KEY = "com.storevn.applockLANGUAGE_SELECTED";

    public static Context setLanguage(Context context, String language) {
        saveLanguage(context, language);
        return createLocaleContext(context, language);
    }

    private static Context createLocaleContext(Context context, String language) {
        Locale locale;
        // There is no null check, so a null language throws a NullPointerException here.
        if (language.equals(DEFAULT_LANGUAGE)) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            if (language.equals("zh-rCN") || language.equals("zh")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (language.equals("zh-rTW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else {
                // A code such as "pt-BR" becomes language "pt" with country "BR", "es" gives a
                // language-only Locale, and any parts after the second are ignored.
                String[] languageSplit = language.split("-");
                locale = languageSplit.length > 1 ? new Locale(languageSplit[0], languageSplit[1]) : new Locale(languageSplit[0]);
            }
        }

        // Changing the default also makes Locale-sensitive formatting elsewhere in the process
        // follow the chosen language, not only resource lookup.
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateConfigurationApi24(context, locale);
        } else {
            return updateConfigurationLegacy(context, locale);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateConfigurationApi24(Context context, Locale locale) {
        // From API 24, resources resolve against the locale list, so the list is set as well as
        // the single locale; the caller must use the new context returned.
        Configuration conf = context.getResources().getConfiguration();
        conf.setLocale(locale);
        LocaleSupport.ensureApi24();
        LocaleList localeList = LocaleListHelper.createLocaleList(new Locale[]{locale});
        LocaleList.setDefault(localeList);
        conf.setLocales(localeList);
        return context.createConfigurationContext(conf);
    }

    @SuppressWarnings("deprecation")
    private static Context updateConfigurationLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Before API 24, the existing Resources object is changed in place and the same context is
        // returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }


}
