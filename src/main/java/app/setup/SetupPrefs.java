/*
 * Keeps setup state in PreferenceStore: the picked apps as a Gson JSON array of package names, and
 * an integer setup step.
 */
package app.setup;

import android.content.Context;
import android.text.TextUtils;

import app.util.JsonUtils;
import utils.Logger;
import utils.PreferenceStore;

import java.util.List;

import com.google.gson.Gson;

public class SetupPrefs {


    private final static String PREF_INIT_STEP = "pref_init_step";
    private final static String PREF_APP_SELECTED = "pref_app_selected";

    public static void saveSelectedApps(Context context,
                                        List<String> appPackages) {
        Logger.log("saveAppsSelected: " + new Gson().toJson(appPackages));
        PreferenceStore.putString(context,
                PREF_APP_SELECTED,
                new Gson().toJson(appPackages)
        );
    }


    public static List<String> getSelectedApps(Context context) {
        String string = PreferenceStore.getString(context,
                PREF_APP_SELECTED,
                ""
        );
        // An empty string means nothing was ever stored and returns null; a saved empty selection
        // is "[]" and comes back as an empty list.
        if (!TextUtils.isEmpty(string)) {
            return JsonUtils.toList(string,
                    String.class
            );
        }
        return null;
    }

    public static void setInitStep(Context context,
                                   int step) {
        PreferenceStore.putInt(context,
                PREF_INIT_STEP,
                step
        );
    }

    public static int getInitStep(Context context) {
        // Returns -1 until setInitStep has stored a step.
        return PreferenceStore.getInt(context,
                PREF_INIT_STEP,
                -1
        );
    }
}
