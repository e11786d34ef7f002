/*
 * Static helpers that read a color or a dimension resource for a given context.
 */
package app.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ResourceUtils {
    public static int getColor(Context context, int colorID) {
        return ContextCompat.getColor(context, colorID);
    }

    /**
     * Resources.getDimension returns the value in pixels, scaled by the display metrics, as a
     * float.
     */
    public static float getDimension2(Context context, int dimenID) {
        return context.getResources().getDimension(dimenID);
    }
}
