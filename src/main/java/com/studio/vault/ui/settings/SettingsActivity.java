/*
 * Settings screen for the vault: it shows stored preferences as switches and labels, writes
 * changes back to AppPrefs and the other pref holders, and opens fragments, dialogs and system
 * pages. A row click flips its switch, and the switch's change listener does the real work. Most
 * listeners first compare the new state with the stored one, so code that later sets a switch to
 * the stored value causes no second action. Lock on and off, prevent-uninstall and fingerprint go
 * through permission, device-admin or confirm steps that can put the switch back. The
 * lock-timeout, folder-rule and disable-lock dialogs share one dialog field, so only one shows at
 * a time.
 */
package com.studio.vault.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.storevn.applock.R;
import com.studio.vault.services.AppCheckService;
import com.studio.vault.ui.themes.ThemesActivity;

import app.attrs.FeatureFlags;
import app.billing.UserManager;
import app.binding.SettingsBinding;
import events.EventType;
import app.intruder.IntruderManagerFragment;
import app.intruder.IntruderSettingsFragment;
import links.AppLinks;
import locale.LanguageDialog;
import app.lock.DeviceAdminManager;
import app.lock.FingerprintAuthManager;
import common.CollectionUtils;
import utils.Logger;
import miui.MiuiUtils;
import app.mvp.BaseActivity;
import app.mvp.BasePresenter;
import notification.NotificationPrefs;
import oem.OemPermissions;
import pattern.PatternLinePrefs;
import prefs.AppPrefs;
import app.lock2.LockType;
import app.setup.SecurityQuestionFragment;
import ads.config.EventTracker;
import app.ui.PermissionGrantDialog;
import app.util2.PermissionUtils;
import app.util2.VaultAppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Listens to the permission dialog (grant or dismiss), the device-admin manager (admin state
 * changes) and every settings row click.
 */
public class SettingsActivity extends BaseActivity implements PermissionGrantDialog.GrantListener,
        DeviceAdminManager.DeviceAdminListener, View.OnClickListener {
    private IntruderManagerFragment intruderManagerFragment;
    private IntruderSettingsFragment intruderSelfieFragment;
    /**
     * Parallel to lockTimeoutLabels by index, both loaded once in onCreate; each value is a
     * timeout in seconds, or -1 for locking when the screen turns off.
     */
    private int[] lockTimeoutValues;
    private String[] lockTimeoutLabels;
    /**
     * Current timeout in seconds, read from AppPrefs in onCreate and replaced when the timeout
     * dialog is confirmed.
     */
    private int lockTimeout;
    private SettingsBinding binding;
    /**
     * Permission dialog shown when the lock is turned on while permissions are missing; its grant
     * and dismiss callbacks land in onPermissionsGranted and onDialogDismissed.
     */
    private PermissionGrantDialog appLockController;
    /**
     * Main-looper handler, used to run the language dialog after the current click handling has
     * returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Builds the timeout label from lockTimeout: 90 gives "1 minute" (integer division), 120 gives
     * "2 minutes", 30 gives "30 seconds", and 0 or any negative value other than -1 gives the
     * immediate label; each is followed by the after-leaving-app text.
     */
    private void updateLockTimeoutText() {
        if (lockTimeout == -1) {
            binding.tvLockTimeout.setText(getString(R.string.lbl_auto_lock_when_screen_off));
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            if (lockTimeout >= 60) {
                int minutes = lockTimeout / 60;
                stringBuilder.append(minutes).append(" ")
                        .append(getString(minutes > 1 ? R.string.lbl_minutes : R.string.lbl_minute));
            } else if (lockTimeout > 0) {
                stringBuilder.append(lockTimeout).append(" ").append(getString(R.string.lbl_seconds));
            } else {
                stringBuilder.append(getString(R.string.lbl_timeout_immediate));
            }
            stringBuilder.append(" ").append(getString(R.string.lbl_auto_lock_after_leave_app));
            binding.tvLockTimeout.setText(stringBuilder.toString());
        }
    }

    /**
     * Run from onResume: the pref is cleared before the switch is unchecked, so
     * onPreventUninstallChanged sees matching values and does not call removeAdmin.
     */
    private void refreshPreventUninstall() {
        // The device admin may have been revoked outside the app
        if (AppPrefs.isPreventUninstallEnabled(context) &&
                !DeviceAdminManager.getInstance().isAdminActive2(context)) {
            AppPrefs.setPreventUninstall(context, false);
            binding.switchPreventUninstall.setChecked(false);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created for this screen.
        return null;
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return binding.flBottomBanner;
    }

    /**
     * When storage access is refused, the selfie fragment is told and the manager fragment shows
     * its empty state with an empty list; either fragment may be absent.
     */
    @Override
    protected void onStoragePermissionDenied() {
        if (this.intruderSelfieFragment != null) {
            this.intruderSelfieFragment.onStoragePermissionDenied();
        }
        if (this.intruderManagerFragment != null) {
            this.intruderManagerFragment.updateEmptyState(new ArrayList<>());
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);
        updateCardVisibility();
    }

    /**
     * Only acts while the intruder manager fragment is held by this activity.
     */
    public void stopIntruderManager() {
        if (this.intruderManagerFragment != null) {
            this.intruderManagerFragment.toggleBarsLater();
        }
    }

    /**
     * Adds the selfie settings fragment over the settings list, on the back stack, and renames the
     * toolbar; onBackPressed restores the title once the stack is empty.
     */
    public void openIntruderSelfie() {
        binding.toolbar.setTitle(R.string.lbl_intruder_capture);
        this.intruderSelfieFragment = IntruderSettingsFragment.newInstance();
        FragmentUtils.add(
                getSupportFragmentManager(),
                this.intruderSelfieFragment,
                R.id.fragment_container,
                true,
                R.anim.fade_in,
                R.anim.fade_out);
    }

    /**
     * Uses the full-screen container and keeps the toolbar title; the held reference lets
     * onBackPressed ask the fragment whether it will handle back itself.
     */
    public void openIntruderManager() {
        this.intruderManagerFragment = IntruderManagerFragment.newInstance();
        FragmentUtils.add(
                getSupportFragmentManager(),
                this.intruderManagerFragment,
                R.id.fragment_container_full,
                true,
                R.anim.fade_in,
                R.anim.fade_out);
    }

    /**
     * Both optional permission rows are hidden first and then shown only when their device check
     * passes, so repeated calls never leave a stale row visible.
     */
    public void updateOptionalItems() {
        binding.llRunningBackgroundPermission.setVisibility(View.GONE);
        binding.llMiuiOsPermission.setVisibility(View.GONE);
        if (OemPermissions.isRunningBackgroundAllowed(getHostContext())) {
            binding.llRunningBackgroundPermission.setVisibility(View.VISIBLE);
        }
        if (MiuiUtils.isMiui()) {
            binding.llMiuiOsPermission.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPermissionsGranted() {
        // The permission dialog is only shown while turning the lock on, so the lock is on now.
        AppPrefs.setAppLockEnabled(this.context, true);
        // The pref is written before the switch, so onAppLockToggled sees equal values and does
        // not run toggleAppLock again.
        if (this.binding.switchEnableAppLock != null) {
            this.binding.switchEnableAppLock.setChecked(AppPrefs.isAppLockEnabled(this.context));
        }
    }

    /**
     * Dismissing without granting puts the switch back to the stored lock state; since that
     * matches the pref, the switch listener does nothing.
     */
    @Override
    public void onDialogDismissed() {
        if (this.binding.switchEnableAppLock != null) {
            this.binding.switchEnableAppLock.setChecked(AppPrefs.isAppLockEnabled(this.context));
        }
    }

    /**
     * Device-admin callback: the switch follows the stored prevent-uninstall pref, not the live
     * admin state.
     */
    @Override
    public void onChanged() {
        if (this.binding.switchPreventUninstall != null) {
            this.binding.switchPreventUninstall.setChecked(AppPrefs.isPreventUninstallEnabled(this.context));
        }
    }

    /**
     * Request 100 sets the prevent-uninstall switch to the live admin state. Request 1108 either
     * loads intruder files and starts selfie capture, or applies the storage-denied handling when
     * access is still missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            binding.switchPreventUninstall.setChecked(DeviceAdminManager.getInstance().isAdminActive2(this.context));
        } else if (requestCode == 1108) {
            if (PermissionUtils.hasStoragePermission(this)) {
                if (this.intruderManagerFragment != null) {
                    this.intruderManagerFragment.loadFiles();
                }
                if (this.intruderSelfieFragment != null) {
                    this.intruderSelfieFragment.startSelfieCapture();
                }
            } else {
                if (this.intruderSelfieFragment != null) {
                    this.intruderSelfieFragment.onStoragePermissionDenied();
                }
                if (this.intruderManagerFragment != null) {
                    this.intruderManagerFragment.updateEmptyState(new ArrayList<>());
                }
            }
        }
    }

    /**
     * Checked in order: availability first, then an active sensor; on either failure a message
     * shows and the switch goes back to off, which the change listener ignores because the pref is
     * still off.
     */
    private void enableFingerprint() {
        if (!FingerprintAuthManager.getInstance().isAvailable(this)) {
            showMessage(getString(R.string.msg_fingerprint_not_enable));
            binding.switchUseFingerprint.setChecked(false);
        } else if (!FingerprintAuthManager.getInstance().isSensorActive(this)) {
            showMessage(getString(R.string.msg_fingerprint_not_registered));
            binding.switchUseFingerprint.setChecked(false);
        } else {
            AppPrefs.setFingerprintEnabled(this.context, true);
        }
    }

    /**
     * The default back handling runs when nothing is stacked, when no intruder manager is held, or
     * when that fragment reports true; otherwise the press does nothing here.
     */
    @Override
    public void onBackPressed() {
        // The intruder manager may consume the back press itself
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0 || this.intruderManagerFragment == null || this.intruderManagerFragment.isPresenterEnabled()) {
            super.onBackPressed();
            // The manager reference is dropped after any default back press, even one that only
            // closed a different fragment.
            this.intruderManagerFragment = null;
            // Only with an empty stack is the settings list fully back in view, so the selfie
            // reference is cleared and the title reset.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                this.intruderSelfieFragment = null;
                binding.toolbar.setTitle(R.string.action_settings);
            }
        }
    }

    /**
     * Called only when the switch differs from the pref. Off leads to a confirm dialog. On with
     * missing permissions shows the permission dialog and leaves the pref off until it is granted.
     * On with all permissions saves the pref and starts the service.
     */
    private void toggleAppLock() {
        if (!binding.switchEnableAppLock.isChecked()) {
            showDisableLockDialog();
        } else if (!PermissionGrantDialog.hasAllPermissions(context)) {
            appLockController.show();
        } else {
            AppPrefs.setAppLockEnabled(this.context, true);
            AppCheckService.launchService(this.context);
        }
    }

    /**
     * When enabled, the admin is removed and the pref cleared before the switch is unchecked, so
     * the listener sees no difference. When disabled, only enforceLock runs here; the switch is
     * later corrected by onActivityResult or onChanged.
     */
    private void togglePreventUninstall() {
        if (AppPrefs.isPreventUninstallEnabled(this.context)) {
            DeviceAdminManager.getInstance().removeAdmin(this.context);
            AppPrefs.setPreventUninstall(this.context, false);
            binding.switchPreventUninstall.setChecked(false);
            return;
        }
        DeviceAdminManager.getInstance().enforceLock(this.context);
    }

    /**
     * Posted through the handler from onClick rather than shown inside the click itself.
     */
    private void showLanguageDialog() {
        new LanguageDialog(this, null).show();
    }

    /**
     * Any exception from the fingerprint check is logged and the row is hidden, the same as a
     * device without enrollment.
     */
    private void updateFingerprintVisibility() {
        try {
            if (FingerprintAuthManager.getInstance().hasEnrollment(this)) {
                binding.llUseFingerprint.setVisibility(View.VISIBLE);
            } else {
                binding.llUseFingerprint.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error(e);
            binding.llUseFingerprint.setVisibility(View.GONE);
        }
    }

    /**
     * The four lock-related rows start hidden and appear only when the feature flag is on. The
     * prevent-uninstall switch takes the live admin state, not the pref. Called from onCreate
     * before the change listeners are attached, so these setChecked calls trigger no handlers.
     */
    private void refreshSwitches() {
        binding.llEnableAppLock.setVisibility(View.GONE);
        binding.llAskLockNewApp.setVisibility(View.GONE);
        binding.llPreventUninstall.setVisibility(View.GONE);
        binding.llShowPrivateMsgNotification.setVisibility(View.GONE);
        if (FeatureFlags.featureEnabled) {
            binding.llEnableAppLock.setVisibility(View.VISIBLE);
            binding.llAskLockNewApp.setVisibility(View.VISIBLE);
            binding.llPreventUninstall.setVisibility(View.VISIBLE);
            binding.llShowPrivateMsgNotification.setVisibility(View.VISIBLE);
            binding.switchEnableAppLock.setChecked(AppPrefs.isAppLockEnabled(this.context));
            binding.switchAskLockNewApp.setChecked(AppPrefs.isAskLockNewApp(this.context));
            binding.switchPreventUninstall.setChecked(DeviceAdminManager.getInstance().isAdminActive2(this.context));
            binding.switchShowPrivateMsgNotification.setChecked(NotificationPrefs.isEnabled(this.context));
        }
    }

    /**
     * Always returns true, so any item tapped in the timeout list is accepted as the selection
     * until OK is pressed.
     */
    private static boolean acceptSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks that fail the double-click check are dropped before any row is handled.
        if (!VaultAppUtils.isNotDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_ask_lock_new_app:
                // Toggle rows only flip their switch; the switch's change listener saves the
                // state, and the logged event reads the new checked value.
                binding.switchAskLockNewApp.setChecked(!binding.switchAskLockNewApp.isChecked());
                EventTracker.logEvent("setting_ask_lock_new_app_" + (binding.switchAskLockNewApp.isChecked() ? "on" : "off"));
                break;

            case R.id.ll_change_password:
                // The change-password row opens ThemesActivity.
                openActivity(ThemesActivity.class);
                EventTracker.logEvent("setting_change_password");
                break;

            case R.id.ll_change_security_question:
                binding.toolbar.setTitle(R.string.lbl_change_security_question);
                // The security-question fragment goes into the same container and back stack as
                // the selfie fragment, so back handling restores the title the same way.
                FragmentUtils.add(getSupportFragmentManager(),
                        SecurityQuestionFragment.newInstance(true),
                        R.id.fragment_container,
                        true,
                        R.anim.fade_in,
                        R.anim.fade_out);
                EventTracker.logEvent("setting_change_security_question");
                break;

            case R.id.ll_enable_app_lock:
                // Flipping this switch runs onAppLockToggled, which may show a confirm or
                // permission dialog that later puts the switch back.
                binding.switchEnableAppLock.setChecked(!binding.switchEnableAppLock.isChecked());
                EventTracker.logEvent(binding.switchEnableAppLock.isChecked() ? "setting_enable_lock_app" : "setting_disable_lock_app");
                break;

            case R.id.ll_hide_app_icon_on_lock_screen:
                binding.switchHideAppIcon.setChecked(!binding.switchHideAppIcon.isChecked());
                EventTracker.logEvent("setting_hide_icon_on_lock_" + (binding.switchHideAppIcon.isChecked() ? "on" : "off"));
                break;

            case R.id.ll_hide_pattern_line:
                binding.switchHidePatternLine.setChecked(!binding.switchHidePatternLine.isChecked());
                EventTracker.logEvent("setting_hide_pattern_line_" + (binding.switchHidePatternLine.isChecked() ? "on" : "off"));
                break;

            case R.id.ll_use_fingerprint:
                binding.switchUseFingerprint.setChecked(!binding.switchUseFingerprint.isChecked());
                EventTracker.logEvent("setting_use_fingerprint_" + (binding.switchUseFingerprint.isChecked() ? "on" : "off"));
                break;

            case R.id.ll_show_private_msg_notification:
                binding.switchShowPrivateMsgNotification.setChecked(!binding.switchShowPrivateMsgNotification.isChecked());
                EventTracker.logEvent("setting_private_notify_display_" + (binding.switchShowPrivateMsgNotification.isChecked() ? "on" : "off"));
                break;

            case R.id.ll_prevent_uninstall:
                // Flipping runs onPreventUninstallChanged; turning on starts the device-admin
                // request, and the switch may be reset when its result arrives.
                binding.switchPreventUninstall.setChecked(!binding.switchPreventUninstall.isChecked());
                EventTracker.logEvent("setting_prevent_uninstall_enabled_" + (binding.switchPreventUninstall.isChecked() ? "on" : "off"));
                break;

            case R.id.ll_private_folder_rules:
                showPrivateFolderRulesDialog();
                break;

            case R.id.ll_lock_timeout:
                showLockTimeoutDialog();
                break;

            // The premium icon and the upgrade row both open the upgrade screen;
            // updateCardVisibility shows just one of them.
            case R.id.iv_premium:
            case R.id.ll_update_vip:
                openUpdateVip();
                EventTracker.logEvent("setting_update_pro");
                break;

            case R.id.ll_intruder_selfie:
                openIntruderSelfie();
                break;

            case R.id.ll_report_problem:
                AppLinks.reportProblem(this.context);
                break;

            case R.id.ll_rate_app:
                AppLinks.rateApp(this.context);
                break;

            case R.id.ll_share_app:
                AppLinks.shareApp(this.context);
                break;

            case R.id.ll_more_app:
                AppLinks.openMoreApps(this.context);
                break;

            case R.id.ll_ignore_battery_optimize:
                openBatteryOptimizeSettings();
                break;

            case R.id.ll_running_background_permission:
                OemPermissions.openRunningBackground(getHostContext(), null);
                break;

            case R.id.ll_miui_os_permission:
                MiuiUtils.openMiuiPermission(getHostContext());
                break;

            case R.id.ll_language:
                // Posted to the main queue, so the dialog is built after this click handler has
                // returned.
                handler.post(this::showLanguageDialog);
                break;
        }
    }

    /**
     * Confirm handler of the timeout dialog. The index check keeps the read inside
     * lockTimeoutValues even when the label list is longer. Choosing -1 also turns on
     * lock-on-screen-off; other values leave that pref unchanged.
     */
    private void onLockTimeoutSelected(MaterialDialog dialog, DialogAction which) {
        if (dialog.getSelectedIndex() < this.lockTimeoutValues.length) {
            lockTimeout = lockTimeoutValues[dialog.getSelectedIndex()];
            AppPrefs.setLockTimeout(context, lockTimeout);
            if (lockTimeout == -1) {
                AppPrefs.setLockOnScreenOff(context, true);
            }
            EventTracker.INSTANCE.logEventWithValue("setting_lock_time_out", String.valueOf(lockTimeout));
            updateLockTimeoutText();
        }
    }

    /**
     * Index 0 is the move rule and any other index the copy rule, matching the preselection in
     * showPrivateFolderRulesDialog; returning true accepts the choice.
     */
    private boolean onMoveRuleSelected(MaterialDialog dialog, View view, int selectionIndex, CharSequence selectionItem) {
        AppPrefs.setMoveRule(context, selectionIndex);
        updateCopyMoveLabel();
        EventTracker.logEvent(selectionIndex == 0
                ? "setting_rule_vault_move"
                : "setting_rule_vault_copy");
        return true;
    }

    /**
     * Cancel restores the switch to on; the pref is still on, so onAppLockToggled does nothing.
     */
    private void onDisableAppLockCancelled(MaterialDialog dialog, DialogAction which) {
        binding.switchEnableAppLock.setChecked(true);
    }

    /**
     * The pref is cleared first; the service is launched again only if it is already running, so a
     * stopped service stays stopped.
     */
    private void onDisableAppLockConfirmed(MaterialDialog dialog, DialogAction which) {
        AppPrefs.setAppLockEnabled(context, false);
        if (CollectionUtils.isServiceRunning(context, AppCheckService.class)) {
            AppCheckService.launchService(context);
        }
    }

    /**
     * Shared by all three dialogs; each show method returns early while the stored dialog is still
     * showing.
     */
    private MaterialDialog currentDialog;

    /**
     * Sets the pending-intruder-manager pref and starts this screen with CLEAR_TOP and the extra
     * that makes onCreate open the intruder manager; a null context does nothing.
     */
    public static void launchIntruderManager(Context context) {
        if (context != null) {
            AppPrefs.setOpenIntruderManagerPending(context, true);
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_OPEN_INTRUDER_MANAGER", true);
            context.startActivity(intent);
        }
    }

    /**
     * The order matters: prefs and resource arrays load first, views fill from them, and the
     * switch change listeners are attached last, so the setChecked calls made during setup trigger
     * no actions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        this.appLockController = new PermissionGrantDialog(this.context);
        this.appLockController.setListener(this);

        lockTimeout = AppPrefs.getLockTimeout(this.context);
        lockTimeoutLabels = getResources().getStringArray(R.array.lock_timeout);
        lockTimeoutValues = getResources().getIntArray(R.array.lock_timeout_values);

        binding.switchHidePatternLine.setChecked(PatternLinePrefs.isPatternLineHidden(this.context));
        binding.switchHideAppIcon.setChecked(AppPrefs.isHideAppIcon(this.context));
        binding.switchUseFingerprint.setChecked(AppPrefs.isFingerprintEnabled(this.context));
        // The version label joins a string resource and a fixed value.
        binding.tvVersion.setText(String.format("%s %s", getString(R.string.lbl_version), "1.24"));

        binding.toolbar.setNavigationOnClickListener(this::onNavigateUp);
        updateCopyMoveLabel();
        updateLockTimeoutText();
        refreshSwitches();
        updateFingerprintVisibility();
        updateOptionalItems();
        // Registered here and removed in onDestroy, so the device-admin manager stops calling back
        // once the screen is destroyed.
        DeviceAdminManager.getInstance().addListener(this);

        // With the feature flag on, the developer, support and share rows are hidden and the
        // settings list gets 16dp of bottom padding instead.
        if (FeatureFlags.featureEnabled) {
            binding.tvDeveloper.setVisibility(View.GONE);
            binding.tvSettings.setVisibility(View.GONE);
            binding.llReportProblem.setVisibility(View.GONE);
            binding.llRateApp.setVisibility(View.GONE);
            binding.llShareApp.setVisibility(View.GONE);
            binding.llMoreApp.setVisibility(View.GONE);
            binding.llSettings.setPadding(0, 0, 0, ConvertUtils.dp2px(16));
        }

        // The extra is removed before opening, so later reads of this same intent do not open the
        // manager a second time.
        if (getIntent() != null && getIntent().hasExtra("EXTRA_OPEN_INTRUDER_MANAGER")) {
            getIntent().removeExtra("EXTRA_OPEN_INTRUDER_MANAGER");
            openIntruderManager();
        }

        binding.llLanguage.setOnClickListener(this);
        binding.llChangePassword.setOnClickListener(this);
        binding.llChangeSecurityQuestion.setOnClickListener(this);
        binding.llIntruderSelfie.setOnClickListener(this);
        binding.llReportProblem.setOnClickListener(this);
        binding.llRateApp.setOnClickListener(this);
        binding.llShareApp.setOnClickListener(this);
        binding.llMoreApp.setOnClickListener(this);
        binding.llHidePatternLine.setOnClickListener(this);
        binding.llHideAppIconOnLockScreen.setOnClickListener(this);
        binding.llUseFingerprint.setOnClickListener(this);
        binding.llEnableAppLock.setOnClickListener(this);
        binding.llAskLockNewApp.setOnClickListener(this);
        binding.llPreventUninstall.setOnClickListener(this);
        binding.llShowPrivateMsgNotification.setOnClickListener(this);
        binding.llPrivateFolderRules.setOnClickListener(this);
        binding.llIgnoreBatteryOptimize.setOnClickListener(this);
        binding.llRunningBackgroundPermission.setOnClickListener(this);
        binding.llMiuiOsPermission.setOnClickListener(this);
        binding.llLockTimeout.setOnClickListener(this);
        binding.llUpdateVip.setOnClickListener(this);
        binding.ivPremium.setOnClickListener(this);
        binding.switchUseFingerprint.setOnCheckedChangeListener(this::onFingerprintChanged);
        binding.switchPreventUninstall.setOnCheckedChangeListener(this::onPreventUninstallChanged);
        binding.switchHidePatternLine.setOnCheckedChangeListener(this::onPatternLineChanged);
        binding.switchShowPrivateMsgNotification.setOnCheckedChangeListener(this::onPrivateNotifyChanged);
        binding.switchHideAppIcon.setOnCheckedChangeListener(this::onHideAppIconChanged);
        binding.switchAskLockNewApp.setOnCheckedChangeListener(this::onAskLockNewAppChanged);
        binding.switchEnableAppLock.setOnCheckedChangeListener(this::onAppLockToggled);
    }

    /**
     * Acts only when the switch differs from the pref; resets done by dialogs and permission
     * callbacks always match the pref and stop here.
     */
    public void onAppLockToggled(CompoundButton compound, boolean checked) {
        if (checked != AppPrefs.isAppLockEnabled(this.context)) {
            toggleAppLock();
        }
    }

    /**
     * Every change is saved, but the install receiver is refreshed with the application context
     * only when the option is turned on.
     */
    public void onAskLockNewAppChanged(CompoundButton compound, boolean checked) {
        AppPrefs.setAskLockNewApp(this.context, checked);
        if (checked) {
            VaultAppUtils.refreshInstallReceiver(this.context.getApplicationContext());
        }
    }

    public void onHideAppIconChanged(CompoundButton compound, boolean checked) {
        AppPrefs.setHideAppIcon(this.context, checked);
    }

    /**
     * Same guard as the lock switch: only a real difference with the pref starts the admin change.
     */
    public void onPreventUninstallChanged(CompoundButton compound, boolean checked) {
        if (checked != AppPrefs.isPreventUninstallEnabled(this.context)) {
            togglePreventUninstall();
        }
    }

    /**
     * A change is saved and then announced twice, as an EventBus event and as a local broadcast,
     * so listeners of either kind see it.
     */
    public void onPrivateNotifyChanged(CompoundButton compound, boolean checked) {
        if (checked != NotificationPrefs.isEnabled(this.context)) {
            NotificationPrefs.setEnabled(this.context, checked);
            EventBus.getDefault().post(EventType.SHOW_PRIVATE_NOTIFICATION_STATE_CHANGED);
            // The notification listener takes the change as a local broadcast.
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("action_private_msg_notification_state_changed"));
        }
    }

    /**
     * Turning on runs the checks in enableFingerprint and may bounce the switch back; turning off
     * simply clears the pref.
     */
    public void onFingerprintChanged(CompoundButton compound, boolean checked) {
        if (checked != AppPrefs.isFingerprintEnabled(this.context)) {
            if (checked) {
                enableFingerprint();
            } else {
                AppPrefs.setFingerprintEnabled(this.context, false);
            }
        }
    }

    /**
     * Writes the pattern-line pref only when it differs from the switch.
     */
    public void onPatternLineChanged(CompoundButton compound, boolean checked) {
        if (checked != PatternLinePrefs.isPatternLineHidden(context)) {
            PatternLinePrefs.setPatternLineHidden(context, checked);
        }
    }

    /**
     * Toolbar navigation follows the same path as the back button, including the intruder
     * manager's chance to handle it.
     */
    private void onNavigateUp(View v) {
        onBackPressed();
    }

    /**
     * Shows the move label when files are moved into the vault, otherwise the copy label.
     */
    private void updateCopyMoveLabel() {
        String label = AppPrefs.isMoveFilesToVault(context) ? getString(R.string.action_move_files) : getString(R.string.action_copy_files);
        binding.tvMovingFileRuleState.setText(label);
    }

    /**
     * Preselects the entry whose value equals lockTimeout, falling back to index 0 when the stored
     * value is not in the array. The choice is saved only on OK, through onLockTimeoutSelected.
     */
    private void showLockTimeoutDialog() {
        if (this.currentDialog != null && this.currentDialog.isShowing()) {
            return;
        }
        int selectedIndex = 0;
        for (int i = 0; i < lockTimeoutValues.length; i++) {
            if (lockTimeout == lockTimeoutValues[i]) {
                selectedIndex = i;
                break;
            }
        }
        MaterialDialog dialog = new MaterialDialog.Builder(this.context)
                .title(R.string.lbl_select_auto_lock_timeout)
                .items(this.lockTimeoutLabels)
                .itemsCallbackSingleChoice(selectedIndex, (dlg, view, which, text) -> acceptSelection(dlg, view, which, text))
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_ok)
                .onPositive((dlg, which) -> onLockTimeoutSelected(dlg, which))
                .build();
        // Stored before showing, so the guard above sees this dialog on the next call; a failure
        // to show is printed and ignored.
        this.currentDialog = dialog;
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preselects index 0 for move and 1 for copy; the pick is saved from the item callback in
     * onMoveRuleSelected.
     */
    private void showPrivateFolderRulesDialog() {
        if (this.currentDialog != null && this.currentDialog.isShowing()) {
            return;
        }
        int selectedIndex = AppPrefs.isMoveFilesToVault(context) ? 0 : 1;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.context)
                .title(R.string.lbl_rule_moving_files_to_vault)
                .items(getResources().getStringArray(R.array.move_files_vault_rules_labels))
                .itemsCallbackSingleChoice(selectedIndex, (dlg, view, which, text) -> onMoveRuleSelected(dlg, view, which, text));
        try {
            this.currentDialog = builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so the dialog ends only through Cancel (switch back on) or Disable (pref
     * cleared).
     */
    private void showDisableLockDialog() {
        if (this.currentDialog != null && this.currentDialog.isShowing()) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.context)
                .cancelable(false)
                .title(R.string.lbl_disable_app_lock)
                .content(R.string.msg_confirm_disable_app_lock)
                .negativeText(R.string.action_cancel)
                .onNegative((dlg, which) -> onDisableAppLockCancelled(dlg, which))
                .positiveText(R.string.action_disable)
                .onPositive((dlg, which) -> onDisableAppLockConfirmed(dlg, which));
        try {
            this.currentDialog = builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hide-pattern-line row shows only while the lock type is PATTERN; checked on each resume,
     * so it follows a lock type changed on another screen.
     */
    private void updatePatternVisibility() {
        if (AppPrefs.getLockType(this.context) == LockType.PATTERN) {
            binding.llHidePatternLine.setVisibility(View.VISIBLE);
        } else {
            binding.llHidePatternLine.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one of the two views is visible: the premium icon for premium users, the upgrade row
     * for everyone else.
     */
    private void updateCardVisibility() {
        boolean isPremium = UserManager.obtain(context).isPremiumUser();
        binding.ivPremium.setVisibility(isPremium ? View.VISIBLE : View.GONE);
        binding.llUpdateVip.setVisibility(!isPremium ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceAdminManager.getInstance().removeListener(this);
    }

    /**
     * Re-syncs state that can change while the screen is in the background: device-admin status,
     * premium state, lock type, the permission icons, and whether battery optimization is already
     * ignored (then its row is hidden).
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshPreventUninstall();
        updateCardVisibility();
        updatePatternVisibility();
        this.appLockController.refreshPermissionIcons();
        this.binding.llIgnoreBatteryOptimize.setVisibility(
                PermissionUtils.isBatteryOptimizationIgnored(context) ? View.GONE : View.VISIBLE);
    }
}
