/*
 * Drives the steps that turn on uninstall protection. enforceLock requires app lock to be on, both
 * system packages to be in the locked-apps list and this app to be an active device admin, and it
 * asks the user through a dialog at each missing step before it sets the prevent-uninstall
 * preference. The singleton lazily caches its admin ComponentName and DevicePolicyManager. It
 * keeps one dialog reference shared by both prompts. Listeners get onChanged when app lock is off,
 * when either dialog is cancelled, or when protection is switched on.
 */
package app.lock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.receivers.MyDeviceAdminReceiver;

import utils.Logger;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdminManager {

    private static DeviceAdminManager instance;
    private ComponentName mAdminName;
    private DevicePolicyManager mDPM;
    /**
     * Entries stay until removeListener is called, and addListener skips an entry that equals one
     * already held.
     */
    private final List<DeviceAdminListener> listeners = new ArrayList<>();
    /**
     * Both prompts write to this field, so while either dialog is showing neither one can be
     * opened again.
     */
    private MaterialDialog dialog;


    public interface DeviceAdminListener {

        void onChanged();
    }


    private DeviceAdminManager() {
    }

    // Settings and the Play Store must be locked before uninstall protection can be enabled.
    private boolean ensureWhitelisted(final Context context) {
        // When the user agrees, onContinueClicked adds the missing entries to this same list and
        // writes it back to prefs.
        final List<String> whitelistedApps = prefs.AppPrefs.getLockedApps(context);
        if (whitelistedApps.contains("com.android.vending") && whitelistedApps.contains("com.android.settings")) {
            return true;
        } else {
            // A prompt already on screen makes this return false without opening another, so
            // repeated taps do not stack dialogs.
            if (dialog != null && dialog.isShowing()) {
                return false;
            }
            // The dialog can't be cancelled, so the user must press a button: Cancel only notifies
            // listeners, and Continue adds the packages and then opens the device-admin prompt.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context).cancelable(false).title(R.string.lbl_prevent_uninstall).content(R.string.lbl_confirm_lock_settings_and_store).negativeText(R.string.action_cancel).onNegative((dialog, which) -> onCancelClicked(dialog, which)).positiveText(R.string.action_continue).onPositive((dialog, which) -> onContinueClicked(whitelistedApps, context, dialog, which));
            // A failure to show is only printed, and false is still returned, so enforceLock stops
            // at this step either way.
            try {
                dialog = builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Built on the first call only; the context passed to later calls is ignored.
     */
    private ComponentName getComponentName(Context context) {
        if (mAdminName == null) {
            mAdminName = new ComponentName(context, MyDeviceAdminReceiver.class);
        }
        return mAdminName;
    }

    private DevicePolicyManager getPolicyManager(Context context) {
        if (mDPM == null) {
            // Uses the application context, so the cached service does not keep the caller's
            // activity.
            mDPM = (DevicePolicyManager) context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        return mDPM;
    }

    public static DeviceAdminManager getInstance() {
        if (instance == null) {
            instance = new DeviceAdminManager();
        }
        return instance;
    }


    private void onCancelClicked(MaterialDialog dialog, DialogAction which) {
        notifyListeners();
    }

    /**
     * Only missing entries are added, so a list holding just the settings package gains only the
     * store package. Listeners are not notified here; they hear later from the admin prompt's
     * Cancel or a later enforceLock.
     */
    private void onContinueClicked(List whitelistedApps, Context context, MaterialDialog dialog, DialogAction which) {
        if (!whitelistedApps.contains("com.android.vending")) {
            whitelistedApps.add("com.android.vending");
        }
        if (!whitelistedApps.contains("com.android.settings")) {
            whitelistedApps.add("com.android.settings");
        }
        prefs.AppPrefs.setLockedApps(context, whitelistedApps);
        dialog.dismiss();
        showAdminDialog(context);
    }

    private void onAdminCancelClicked(MaterialDialog dialog, DialogAction which) {
        notifyListeners();
    }

    /**
     * Reaches the manager through getInstance; requestAdmin launches nothing when the admin is
     * already active.
     */
    private static void onGoSettingsClicked(Context context, MaterialDialog dialog, DialogAction which) {
        DeviceAdminManager.getInstance().requestAdmin(context);
    }

    private void notifyListeners() {
        for (DeviceAdminListener listener : listeners) {
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    /**
     * onContinueClicked dismisses the first dialog just before calling here, so this guard does
     * not block the second prompt.
     */
    private void showAdminDialog(Context context) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).cancelable(false).title(R.string.lbl_prevent_uninstall).content(R.string.des_enable_device_admin).negativeText(R.string.action_cancel).onNegative((dialog, which) -> onAdminCancelClicked(dialog, which)).positiveText(R.string.action_go_settings).onPositive((dialog, which) -> onGoSettingsClicked(context, dialog, which));
        try {
            dialog = builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addListener(DeviceAdminListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    /**
     * Any exception from the policy manager is logged and swallowed, and the prevent-uninstall
     * preference is left unchanged here.
     */
    public void removeAdmin(Context context) {
        try {
            DevicePolicyManager mDPM = getPolicyManager(context);
            mDPM.removeActiveAdmin(getComponentName(context));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The checks run in order: app lock, then the locked-apps list, then device admin. When the
     * list check fails, ensureWhitelisted has already opened its dialog, and nothing more happens
     * here.
     */
    public void enforceLock(Context context) {
        if (!prefs.AppPrefs.isAppLockEnabled(context)) {
            ToastUtils.showLong(context.getString(R.string.lbl_suggest_enable_app_lock));
            notifyListeners();
        } else if (ensureWhitelisted(context)) {
            if (isAdminActive2(context)) {
                prefs.AppPrefs.setPreventUninstall(context, true);
                notifyListeners();
            } else {
                showAdminDialog(context);
            }
        }
    }

    /**
     * Checks the admin receiver component, which is active only after the user accepts the system
     * admin screen.
     */
    public boolean isAdminActive2(Context context) {
        DevicePolicyManager policyManager = getPolicyManager(context);
        return policyManager.isAdminActive(getComponentName(context));
    }

    public void removeListener(DeviceAdminListener listener) {
        listeners.remove(listener);
    }


    /**
     * A null context returns without doing anything. The requested flag is saved in prefs before
     * the system add-admin screen is launched.
     */
    public void requestAdmin(Context context) {
        if (context == null) {
            return;
        }
        DeviceAdminManager instance = DeviceAdminManager.getInstance();
        if (!instance.isAdminActive2(context)) {
            prefs.AppPrefs.setDeviceAdminRequested(context, true);
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, DeviceAdminManager.getInstance().getComponentName(context));
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.active_device_admin_explanation));
            // An Activity is started for result with request code 100 so that it can read the
            // outcome; any other context uses a plain startActivity.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 100);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
