/*
 * Singleton that lists the mask icons, remembers the chosen one in preferences, and swaps the
 * launcher entry by toggling activity aliases. The stored value is the alias string under
 * "PREF_CURRENT_MASK_ICON". getCurrentSybeTro maps that string back through getMaskIcons, and
 * setSybeTro changes component states before it saves the new alias.
 */
package app.sybetro;

import kotlin.jvm.internal.Intrinsics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;

import ads.config.EventTracker;

import utils.PreferenceStore;

import java.util.Iterator;
import java.util.List;

import common.CollectionUtils;

public final class SybeTroManager {
    /**
     * Eager single instance; the constructor is private.
     */
    public static final SybeTroManager instance = new SybeTroManager();

    private SybeTroManager() {
    }

    private void saveCurrentSybeTro(Context context, MaskAppIcon maskAppIcon) {
        PreferenceStore.put(context, "PREF_CURRENT_MASK_ICON", maskAppIcon.getActivityAlias());
    }

    /**
     * Disables the currently saved alias and then enables the requested one. State 2 is
     * COMPONENT_ENABLED_STATE_DISABLED, state 1 is COMPONENT_ENABLED_STATE_ENABLED, and flag 1 is
     * DONT_KILL_APP. If the two aliases are the same, the second call re-enables the component
     * that was just disabled. The toast, the save and the event all follow both calls, so an
     * exception skips them and returns false.
     */
    public final boolean setSybeTro(Context context, MaskAppIcon maskAppIcon) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(maskAppIcon, "maskAppIcon");
        PackageManager packageManager = context.getPackageManager();
        MaskAppIcon currentSybeTro = getCurrentSybeTro(context);
        try {
            packageManager.setComponentEnabledSetting(new ComponentName(context, currentSybeTro.getActivityAlias()), 2, 1);
            packageManager.setComponentEnabledSetting(new ComponentName(context, maskAppIcon.getActivityAlias()), 1, 1);
            ToastUtils.showLong(context.getString(R.string.msg_set_mask_icon_success));
            instance.saveCurrentSybeTro(context, maskAppIcon);
            EventTracker.logEvent("mask_icon_changed");
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }

    /**
     * Reads the saved alias, defaulting to the startup activity alias. For example, a saved
     * "com.studio.vault.ClockAlias" returns the clock entry built by getMaskIcons.
     */
    public final MaskAppIcon getCurrentSybeTro(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        MaskAppIcon maskAppIcon = null;
        String str = (String) PreferenceStore.get(context, "PREF_CURRENT_MASK_ICON", "com.studio.vault.ui.startup.StartupActivity");
        Intrinsics.checkNotNull(str);
        // An empty stored string skips the search and falls through to the default icon, as does
        // an alias that is not in the list.
        if (str.length() > 0) {
            Iterator<MaskAppIcon> it = getMaskIcons(context).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                MaskAppIcon t = it.next();
                if (Intrinsics.areEqual(t.getActivityAlias(), str)) {
                    maskAppIcon = t;
                    break;
                }
            }
            if (maskAppIcon != null) {
                return maskAppIcon;
            }
        }
        return getDefaultSybeTro(context);
    }

    /**
     * Builds a new instance on every call. It equals the first entry of getMaskIcons because
     * equality compares only the alias.
     */
    public final MaskAppIcon getDefaultSybeTro(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getString(R.string.app_name_not_translate);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return new MaskAppIcon(string, R.drawable.ic_launcher_web, "com.studio.vault.ui.startup.StartupActivity");
    }

    /**
     * Returns seven entries in a fixed order, with the default alias first; each call builds new
     * objects with labels resolved from the given context.
     */
    public final List<MaskAppIcon> getMaskIcons(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return CollectionUtils.asList(new MaskAppIcon(context.getString(R.string.app_name_not_translate), R.drawable.ic_launcher_web, "com.studio.vault.ui.startup.StartupActivity"), new MaskAppIcon(context.getString(R.string.mask_calendar_app), R.drawable.ic_mask_calendar, "com.studio.vault.CalendarAlias"), new MaskAppIcon(context.getString(R.string.mask_clock_app), R.drawable.ic_mask_clock, "com.studio.vault.ClockAlias"), new MaskAppIcon(context.getString(R.string.mask_calculator_app), R.drawable.ic_mask_calculator, "com.studio.vault.CalculatorAlias"), new MaskAppIcon(context.getString(R.string.mask_sticky_note_app), R.drawable.ic_mask_sticky_note, "com.studio.vault.StickyNoteAlias"), new MaskAppIcon(context.getString(R.string.mask_music_app), R.drawable.ic_mask_music, "com.studio.vault.MusicAlias"), new MaskAppIcon(context.getString(R.string.mask_unknown_app), R.drawable.ic_mask_unknown, "com.studio.vault.UnknownAlias"));
    }
}
