package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.studio.vault.data.models.AppEntity;

/**
 * Second line of an app row: the entity's own description when it has one, otherwise its package
 * name.
 */
public class AppDescriptions {

    public static String getDescription(Context context, AppEntity app) {
        if (app == null) {
            return "";
        }
        if (!TextUtils.isEmpty(app.getDescription())) {
            return app.getDescription();
        }
        return app.getPackageName() == null ? "" : app.getPackageName();
    }
}
