/*
 * Base class for the app's activities that ties an optional presenter, dialogs, banner ads and
 * app-lock bookkeeping to the activity lifecycle. onCreate applies the locale and the enter
 * transition, builds the presenter, and registers a soft-keyboard listener, an in-process unlock
 * receiver and a billing observer; onDestroy undoes each of these. The open* helpers and
 * onBackPressed set the skip-lock preference before navigating, while onStop and onStart reset it,
 * and onStart may instead send the user to an unlock screen. Storage, all-files, SD card and
 * battery grants go through dialogs whose outcomes return via onActivityResult,
 * onRequestPermissionsResult or a 200 ms polling timer and end in the overridable granted and
 * denied hooks.
 */
package app.mvp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.attrs.FeatureFlags;
import ads.AdController;
import app.ads.AdManager;
import app.adview.AdUtils;
import app.billing.BillingConnectionListener;
import app.billing.UserManager;
import common.CollectionUtils;
import utils.Logger;
import common.PermissionHelper;
import app.files.FolderItem;
import app.intro.GrantPermissionFragment;
import app.locale.LocaleHelper;
import app.lifecycle.LifecycleEvent;
import app.lock.AppLockGate;
import prefs.AppPrefs;
import storage.StorageUtils;
import app.util2.PermissionUtils;
import app.util2.VaultAppUtils;

import ads.config.EventTracker;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.applock.R;
import com.studio.vault.BaseApplication;
import com.studio.vault.receivers.AlarmReceiver;
import com.studio.vault.work_manager.RestartServiceWork;
import com.studio.vault.ui.clear_data.ClearDataAndCacheActivity;
import com.studio.vault.ui.forgot_pass.ForgotPasswordActivity;
import com.studio.vault.ui.lock_apps.LockAppsActivity;
import com.studio.vault.ui.main.MainActivity;
import com.studio.vault.ui.main.MainLockAppsActivity;
import com.studio.vault.ui.mask_app.SybeTroActivity;
import com.studio.vault.ui.media.ChooseMediaActivity;
import com.studio.vault.ui.preview.PreviewVaultFileActivity;
import com.studio.vault.ui.setup.SetupActivity;
import com.studio.vault.ui.startup.StartupActivity;
import com.studio.vault.ui.unlock.UnlockAppActivity;
import com.studio.vault.ui.unlock.UnlockAppActivitySingleInstance;
import com.studio.vault.ui.update_vip.UpdateVipActivity;
import com.studio.vault.ui.vault.media.PrivateVaultMediaActivity;
import com.studio.vault.ui.vault.recycle_bin.RecycleBinActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Subclasses supply the banner container and may supply a presenter through createPresenter;
 * onConnectionChanged is the callback this class receives as a billing observer.
 */
public abstract class BaseActivity<P extends MvpView> extends AppCompatActivity
        implements Host, BillingConnectionListener {

    /**
     * Set to this in onCreate and again in onConfigurationChanged, and used as the Context for
     * preferences and intents; it is null until onCreate runs.
     */
    protected Context context;
    /**
     * Stays null when createPresenter returns null or throws, so every use must null-check it, as
     * onDestroy does.
     */
    protected P presenter;
    /**
     * onDestroy calls clear() on this instance, so it lives exactly as long as the activity.
     */
    protected CompositeDisposable subscriptions = new CompositeDisposable();
    /** True when this activity is between onResume() and onPause(). */
    protected boolean resumed;

    /**
     * Replaced by each showWaitDialog call and set to null in onDestroy.
     */
    private MaterialDialog waitDialog;

    /**
     * Shared by showMessage and showInfoDialog, so dismissMessageDialog closes whichever of the
     * two was shown last.
     */
    private MaterialDialog messageDialog;

    /**
     * One slot shared by the battery, storage-denied, important-note and SD card dialogs; the
     * battery, storage and SD card paths return early while the current one is showing, so none of
     * them opens over another, but the important note replaces the slot unconditionally.
     */
    private MaterialDialog permissionDialog;
    /** Dedicated dialog for MANAGE_EXTERNAL_STORAGE (Android 11+). */
    private MaterialDialog allFilesDialog;
    /** Timer polls for the storage permission grant while the settings page is open. */
    private Timer permissionTimer;
    /**
     * Holds the optional argument of the most recent checkBatteryOptimization call that passed its
     * lock, resume, preference and open-dialog checks.
     */
    protected boolean batteryPromptPending;

    /**
     * onDestroy removes all of this handler's pending callbacks and messages, so nothing queued on
     * it runs after the activity is gone.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * May return null: onKeyboardChanged checks for null, while onResume and onConnectionChanged
     * pass the result to showAdBanner unchecked.
     */
    protected abstract ViewGroup getBannerContainer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrapped context returned here is discarded; only attachBaseContext installs one as
        // the base context.
        LocaleHelper.wrapContext(this);
        context = this;
        // Runs immediately after super.onCreate, so the slide-in animation applies to the activity
        // being opened.
        applyTransition();
        createMessageDialog();
        // Built before the listeners and observer below are registered, so their callbacks can
        // already reach the presenter.
        initPresenter();
        registerKeyboardListener();
        registerUnlockReceiver();
        // Makes onConnectionChanged fire for this activity; the matching removeObserver is in
        // onDestroy.
        UserManager.obtain(context).addObserver(this);
    }

    protected BasePresenter createPresenter() {
        // Returning null means the activity runs without a presenter.
        return null;
    }

    protected void onStoragePermissionGranted() {
        // Override to perform actions after storage permission is granted
    }

    protected void onStoragePermissionDenied() {
        // Override to handle storage permission denial
    }

    /** Creates the dialog used by {@link #showMessage(String)}. */
    private void createMessageDialog() {
        // Called again by every non-blank showMessage, so each message gets a fresh dialog instead
        // of reusing one that may have been dismissed.
        messageDialog = VaultAppUtils.buildOkDialog(this);
    }

    @SuppressWarnings("unchecked")
    private void initPresenter() {
        // Any exception from createPresenter, setView or the cast is logged and leaves presenter
        // null instead of failing onCreate.
        try {
            BasePresenter newPresenter = createPresenter();
            if (newPresenter != null) {
                // The view is set before the field is assigned, so a presenter is never stored
                // without its view.
                newPresenter.setView(this);
                presenter = (P) newPresenter;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    @Override
    public void hideWaitDialog() {
        // Reads the field into a local so the null and isShowing checks use the same object.
        Dialog dialog = waitDialog;
        if (dialog != null && dialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    protected void openChooseMedia(int mediaType) {
        // Sets the skip-lock preference before leaving for another screen of the app, as the other
        // open* helpers do.
        AppPrefs.setSkipLock(context, true);
        Intent intent = new Intent(context, ChooseMediaActivity.class);
        intent.putExtra("EXTRA_MEDIA_TYPE", mediaType);
        // SINGLE_TOP reuses an instance already on top of the task instead of stacking a second
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any resources load, makes the activity resolve strings in the
        // app's chosen locale from the start.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void showWaitDialog() {
        // Closes any current wait dialog first, so at most one exists; the new one is a
        // non-cancelable indeterminate spinner, and a failure to show it is logged instead of
        // thrown.
        hideWaitDialog();
        try {
            waitDialog = new MaterialDialog.Builder(this)
                    .content(R.string.msg_please_wait)
                    .cancelable(false)
                    .progress(true,0)
                    .show();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // The connected flag becomes the ad disabled override; when it is false and the activity
        // is between onResume and onPause, the banner is requested again at once, otherwise the
        // next onResume shows it.
        AdManager.getInstance().setDisabledOverride(connected);
        if (!connected && resumed) {
            showAdBanner(getBannerContainer());
        }
    }

    public void openAppSettings() {
        try {
            // Opens this app's details page with request code 103, and if that intent fails, the
            // general settings page with the same code; onActivityResult rechecks storage
            // permission for 103 either way.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 103);
        } catch (Exception ex) {
            ex.printStackTrace();
            Intent settingIntent = new Intent("android.settings.SETTINGS");
            startActivityForResult(settingIntent, 103);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // On a touch-down outside the focused EditText's on-screen rectangle, focus is cleared
            // and the keyboard hidden; for a field spanning (0,100)-(1080,250), a tap at raw
            // (500,800) falls outside and closes it.
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                View currentFocusedView = getCurrentFocus();
                if (currentFocusedView instanceof EditText){
                    Rect r = new Rect();
                    currentFocusedView.getGlobalVisibleRect(r);
                    int rawX = (int)event.getRawX();
                    int rawY = (int)event.getRawY();
                    if (!r.contains(rawX, rawY)) {
                        currentFocusedView.clearFocus();
                        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                    }
                }
            }
            // The event is still dispatched normally, so the tap also reaches whatever view lies
            // under it.
            return super.dispatchTouchEvent(event);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when something above threw, reporting the event as unhandled.
        return false;
    }

    protected void openLockApps() {
        AppPrefs.setSkipLock(context, true);
        Intent intent = new Intent(context, LockAppsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    protected void openFilePreview(String realPath, String previewPath, int mediaType) {
        // Does nothing when realPath is null; previewPath is passed on even if null.
        if (realPath != null) {
            AppPrefs.setSkipLock(context, true);
            Intent intent = new Intent(context, PreviewVaultFileActivity.class);
            intent.putExtra("EXTRA_PATH", realPath);
            intent.putExtra("EXTRA_PREVIEW_PATH", previewPath);
            intent.putExtra("EXTRA_MEDIA_TYPE", mediaType);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }


    @Override
    public void showMessage(String message) {
        dismissMessageDialog();
        // A null or whitespace-only message only closes the current dialog and shows nothing.
        if (message != null && !message.trim().isEmpty()) {
            createMessageDialog();
            messageDialog.setContent(message);
            messageDialog.show();
        }
    }

    public void openPrivateFilePreview(FolderItem privateFolder, String previewPath, int mediaType,
                                       int position, String key) {
        // Nothing is opened without a folder; position and the cache key are passed through
        // unchecked.
        if (privateFolder != null) {
            AppPrefs.setSkipLock(context, true);
            Intent intent = new Intent(context, PreviewVaultFileActivity.class);
            intent.putExtra("EXTRA_PRIVATE_FOLDER", privateFolder);
            intent.putExtra("EXTRA_PREVIEW_PATH", previewPath);
            intent.putExtra("EXTRA_MEDIA_TYPE", mediaType);
            intent.putExtra("EXTRA_POSITION", position);
            intent.putExtra("EXTRA_PRIVATE_FILES_CACHE_KEY", key);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    public void openPrivateVault(int mediaType) {
        AppPrefs.setSkipLock(context, true);
        Intent intent = new Intent(context, PrivateVaultMediaActivity.class);
        intent.putExtra("EXTRA_MEDIA_TYPE", mediaType);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void openRecycleBin() {
        AppPrefs.setSkipLock(context, true);
        Intent intent = new Intent(context, RecycleBinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void openUpdateVip() {
        AppPrefs.setSkipLock(context, true);
        Intent intent = new Intent(context, UpdateVipActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void openActivity(Class<? extends Activity> activityClass) {
        // Unlike the other helpers it adds no SINGLE_TOP flag, so each call starts a new instance
        // unless the target's launch mode says otherwise.
        AppPrefs.setSkipLock(context, true);
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    public void openSybeTro(){
        AppPrefs.setSkipLock(context, true);
        Intent intent = new Intent(context, SybeTroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTransition() {
        // The new screen slides in from the right while the previous one fades out.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    public void dismissMessageDialog() {
        Dialog dialog = messageDialog;
        if (dialog != null && dialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    public void showInfoDialog(String title, String message) {
        dismissMessageDialog();
        if (message != null && !message.trim().isEmpty()) {
            // Replaces messageDialog with a titled dialog; the plain OK dialog is built again on
            // the next showMessage.
            messageDialog = new MaterialDialog.Builder(context)
                    .title(title)
                    .content(message)
                    .positiveText(R.string.action_ok)
                    .show();
        }
    }

    protected void showAdBanner(ViewGroup adContainer) {
        // The container is passed on as is, including null; nothing is shown when AdManager
        // disallows ads.
        if (AdManager.getInstance().canShowAds()) {
           AdController.getInstance().show(adContainer);
        }
    }

    public void onAppUnlocked() {
        Logger.debug("appUnlocked");
        // Receiving the in-process unlock broadcast marks the skip-lock preference.
        AppPrefs.setSkipLock(context, true);
    }

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so only
     * broadcasts from this process with the action BROADCAST_UNLOCK_SUCCESS reach it.
     */
    private final BroadcastReceiver mUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAppUnlocked();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 113 returns a document-tree Uri; it is saved only when StorageUtils recognises
        // it as the SD card root, and a cancelled result (null data) or any other folder yields
        // the pick-the-root toast.
        if (requestCode == 113) {
            // Set before handling, since the user is coming back from a system picker.
            AppPrefs.setSkipLock(context, true);

            Uri treeUri = null;
            if (intent != null) {
                treeUri = intent.getData();
            }

            if (treeUri == null || !StorageUtils.isSdcardRoot(this, treeUri.toString())) {
                ToastUtils.showLong(getString(R.string.msg_alert_choose_root_sdcard));
            } else {
                StorageUtils.saveSdcardPermission(context, requestCode, resultCode, intent);
                if (StorageUtils.hasSdcardPermission(context)) {
                    ToastUtils.showLong(getString(R.string.msg_sdcard_permission_granted));
                }
            }
        } else if (requestCode == 103 || requestCode == 1108) {
            checkStoragePermission();
        }

        // Every attached non-null fragment then receives the same result, whatever the request
        // code.
        if (!CollectionUtils.isEmpty(getSupportFragmentManager().getFragments())) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the preference is updated before the activity finishes.
        AppPrefs.setSkipLock(context, true);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-wraps the locale and resets context so later lookups follow the current
        // configuration.
        LocaleHelper.wrapContext(this);
        this.context = this;
        Logger.info("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Heights of 120 or more count as the keyboard being open: the banner container is emptied and
     * reattached with null; anything lower, such as 0 after the keyboard closes, shows the banner
     * again.
     */
    private void onKeyboardChanged(int keyboardHeight) {
        if (getBannerContainer() != null) {
            if (keyboardHeight >= 120) {
                getBannerContainer().removeAllViews();
                AdUtils.attach(getBannerContainer(), null);
            } else {
                showAdBanner(getBannerContainer());
            }
        }
    }

    private void registerKeyboardListener() {
        // Removed in onDestroy through unregisterSoftInputChangedListener on this window.
        KeyboardUtils.registerSoftInputChangedListener(this, this::onKeyboardChanged);
    }

    private void checkStoragePermission() {
        // Runs after returning from a settings page, turning the current grant state into the
        // matching hook; a denial also shows a toast.
        if (PermissionUtils.hasStoragePermission(this)) {
            onStoragePermissionGranted();
        } else {
            CollectionUtils.showToast(this, R.string.msg_alert_not_grant_storage_permissions);
            onStoragePermissionDenied();
        }
    }

    private void registerUnlockReceiver() {
        // Failures are swallowed, leaving the activity without unlock notifications.
        try {
            LocalBroadcastManager localBroadCastManager = LocalBroadcastManager.getInstance(this);
            localBroadCastManager.registerReceiver(this.mUnlockReceiver,
                    new IntentFilter("BROADCAST_UNLOCK_SUCCESS"));
        } catch (Exception ex) {
        }
    }

    private void unregisterUnlockReceiver() {
        try {
            LocalBroadcastManager localBroadCastManager = LocalBroadcastManager.getInstance(this);
            localBroadCastManager.unregisterReceiver(this.mUnlockReceiver);
        } catch (Exception ex) {
        }
    }

    /** Lifecycle hook; does nothing here. */
    private void dispatchLifecycle(LifecycleEvent event) {
    }

    /**
     * Cleanup runs before super.onDestroy: dialogs are closed while the window still exists, and
     * the poll timer is cancelled so its thread stops calling finishActivity.
     */
    @Override
    protected void onDestroy() {
        hideWaitDialog();
        dismissMessageDialog();
        cancelPermissionTimer();
        unregisterUnlockReceiver();
        messageDialog = null;
        waitDialog = null;

        dispatchLifecycle(LifecycleEvent.ON_DESTROY);

        if (presenter != null) {
            presenter.detachView();
        }
        mainHandler.removeCallbacksAndMessages(null);
        // Must match the addObserver in onCreate, otherwise UserManager keeps calling this
        // destroyed activity.
        UserManager.obtain(context).removeObserver(this);
        KeyboardUtils.unregisterSoftInputChangedListener(getWindow());

        // Clearing disposes every subscription still running for this screen.
        subscriptions.clear();

        super.onDestroy();
    }

    protected boolean isExcludedFromLock() {
        // Excluded screens never get the unlock redirect in onStart and keep their skip-lock
        // preference in onStop.
        return this instanceof StartupActivity ||
                this instanceof SetupActivity ||
                this instanceof ForgotPasswordActivity;
    }

    /**
     * Shows the battery optimization dialog when the lock is enabled and the
     * app is not yet exempt. Returns false when nothing was done.
     */
    public boolean checkBatteryOptimization(boolean optional) {
        // Acts only with the lock enabled and the activity resumed; for example, lock on, resumed,
        // optional false and the app already exempt returns true without showing anything.
        if (AppPrefs.isLockEnabled(this) && resumed) {
            // An optional prompt is skipped once the user has cancelled an earlier optional one.
            if (optional && !AppPrefs.isBatteryPromptEnabled(this)) {
                return false;
            }
            Dialog dialog = permissionDialog;
            if (dialog != null && dialog.isShowing()) {
                return false;
            }
            batteryPromptPending = optional;
            // The dialog appears only while the app is not yet exempt from battery optimization.
            if (!PermissionUtils.isBatteryOptimizationIgnored(this)) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                        .title(R.string.lbl_battery_optimization)
                        .content(R.string.des_battery_optimization)
                        .negativeText(R.string.action_cancel)
                        .onNegative((dialog1, which) -> onBatteryCancel(optional, dialog1, which))
                        .positiveText(R.string.action_allow)
                        .onPositive((dialog1, which) -> onBatteryAllow(dialog1, which));
                // If show throws, the exception is printed and permissionDialog keeps its previous
                // value.
                try {
                    permissionDialog = builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    private void onBatteryCancel(boolean optional, MaterialDialog dialog, DialogAction which) {
        // A cancel of an optional prompt turns off further optional prompts; non-optional calls
        // still show it.
        EventTracker.logEvent("ignore_battery_optimize_cancel");
        if (optional) {
            AppPrefs.setBatteryPromptEnabled(this, false);
        }
    }

    private void onBatteryAllow(MaterialDialog dialog, DialogAction which) {
        openBatteryOptimizeSettings();
    }

    /** Opens the battery optimization settings for this app. */
    public void openBatteryOptimizeSettings() {
        try {
            EventTracker.logEvent("ignore_battery_optimize_allow");
            Intent intent = new Intent();
            PowerManager powerManager =
                    (PowerManager) getSystemService(Context.POWER_SERVICE);
            // On API 23 and up an already exempt app gets the general exemption list, otherwise
            // the direct request page for the package named in the string; older versions always
            // get the request page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (powerManager.isIgnoringBatteryOptimizations("com.storevn.applock")) {
                    intent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                } else {
                    intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                    intent.setData(Uri.parse("package:com.storevn.applock"));
                }
            } else {
                intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                intent.setData(Uri.parse("package:com.storevn.applock"));
            }
            // Goes through the overridden startActivity, so it is excluded from recents and a
            // failure there is logged rather than thrown.
            startActivity(intent);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /** Returns true when storage permission is already granted, otherwise requests it. */
    public boolean ensureStoragePermission() {
        // Below Android 11 this makes the runtime request; on Android 11 and up it shows the
        // all-files dialog. It returns false in both cases, so callers act later from the granted
        // hook.
        if (!PermissionUtils.hasStoragePermission(this)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                PermissionHelper.requestStoragePermission(this);
            } else {
                showAllFilesPermissionDialog();
            }
            return false;
        }
        return true;
    }

    public boolean hasSdcardWriteAccess() {
        int sdkInt = Build.VERSION.SDK_INT;
        // True when any one holds: Android 11+ with all-files access, API 21 or lower, no SD card
        // present, or a saved SD card grant; API 29 with a card and no saved grant yields false.
        return sdkInt >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()
                || sdkInt <= Build.VERSION_CODES.LOLLIPOP
                || !StorageUtils.hasSdcard(getHostContext())
                || StorageUtils.hasSdcardPermission(this);
    }

    /** Schedules the repeating alarm (no-op when the feature or the lock is disabled). */
    protected void scheduleUnlockAlarm() {
        try {
            // Requires both the feature flag and an enabled lock; otherwise nothing is scheduled.
            if (FeatureFlags.featureEnabled && AppPrefs.isLockEnabled(
                    this)) {
                Intent intent = new Intent(this, AlarmReceiver.class);
                AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The fixed request code 999 identifies the same PendingIntent on every call, so
                // cancel below removes the previous repeating alarm.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 999, intent,
                        VaultAppUtils.getPendingIntentFlags());

                // 15 × 60000 = 900000 ms, fifteen minutes; the long literal keeps the product in
                // long arithmetic.
                long interval = 15L * 60000;
                // If there is already an alarm scheduled for the same IntentSender, that alarm will be canceled.
                if (alarmMgr != null) {
                    alarmMgr.cancel(alarmIntent);
                }

                Logger.info("interval: " + interval);
                // The first alarm fires immediately, since the trigger time is now, and then every
                // interval.
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval,
                        alarmIntent);
                // RestartServiceWork is the second keep-alive, on the same 15-minute period.
                WorkManager.getInstance(this).enqueueUniquePeriodicWork("RestartServiceWork", ExistingPeriodicWorkPolicy.KEEP,
                        new PeriodicWorkRequest.Builder(RestartServiceWork.class, interval, TimeUnit.MILLISECONDS).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getHostContext() {
        // Always this activity itself, also used as the context for hasSdcard.
        return this;
    }

    public Class<? extends Activity> getMainActivityClass() {
        // The main screen class depends only on the feature flag.
        return FeatureFlags.featureEnabled
                ? MainLockAppsActivity.class
                : MainActivity.class;
    }

    public boolean isAppLockDisabled() {
        // True exactly when UserManager reports a non-premium user.
        return !UserManager.obtain(context).isPremiumUser();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets skip-lock when leaving the foreground, unless the screen is excluded from the
        // lock.
        if (!isExcludedFromLock()) {
            AppPrefs.setSkipLock(context, false);
        }
        CollectionUtils.setActive(this, false);
        dispatchLifecycle(LifecycleEvent.ON_STOP);
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatchLifecycle(LifecycleEvent.ON_START);
        // When the unlock screen is launched, skip-lock is left as it was; otherwise it is reset.
        if (showUnlockIfNeeded()) {
            return;
        }
        AppPrefs.setSkipLock(context, false);
    }

    private boolean showUnlockIfNeeded() {
        // No redirect when the application instance is absent or its lock is inactive.
        if (BaseApplication.getInstance() == null || !BaseApplication.getInstance().isLockActive()) {
            return false;
        }
        // No redirect when AppLockGate reports the package still unlocked or this screen is
        // excluded.
        boolean unlocked = AppLockGate.staysUnlocked(this, "com.storevn.applock", "");
        if (unlocked || isExcludedFromLock()) {
            return false;
        }
        Logger.info("Show unlock screen when resume Activity");
        Intent intent = new Intent(this, UnlockAppActivity.class);
        // The clear-data screen uses the single-instance unlock activity, and skips it entirely
        // when the clear-data skip preference is set.
        if (this instanceof ClearDataAndCacheActivity) {
            intent = new Intent(this, UnlockAppActivitySingleInstance.class);
            if (AppPrefs.shouldSkipClearDataLock(context)) {
                AppPrefs.setSkipLock(context, true);
                return false;
            }
        }

        // NEW_TASK with SINGLE_TOP starts the unlock screen in its own task without stacking
        // duplicates.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here, so checkBatteryOptimization and onConnectionChanged act only between
        // onResume and onPause.
        resumed = false;
        dispatchLifecycle(LifecycleEvent.ON_PAUSE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // For 1003, a denial on API 23+ with no rationale to show leads to the settings
            // dialog; otherwise a toast. The denied hook runs in both cases.
            if (requestCode == 1003) {
                if (!PermissionUtils.hasStoragePermission(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        showStoragePermissionDialog();
                    } else {
                        ToastUtils.showLong(getString(R.string.msg_alert_not_grant_storage_permissions));
                    }
                    onStoragePermissionDenied();
                } else {
                    onStoragePermissionGranted();
                }
            }
            if (requestCode == 1110) {
                // On API 33+, a refused notification request with no rationale left is recorded as
                // permanently denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        !PermissionUtils.hasNotificationPermission(context) &&
                        !shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                    AppPrefs.setNotificationPermissionDenied(context, true);
                }
            }
            // Forwarded only when the back stack is non-empty, and then only to the last fragment
            // in getFragments(); with two fragments and one back-stack entry, the second receives
            // it.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                Fragment fragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 1);
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        dispatchLifecycle(LifecycleEvent.ON_RESUME);
        // Banner and timer run on every resume; cancelling here stops polling once this activity
        // is back in front.
        showAdBanner(getBannerContainer());
        cancelPermissionTimer();
    }

    /** Shows the dialog explaining that storage permission was denied. */
    public void showStoragePermissionDialog() {
        // Not shown when permission is already granted or another permissionDialog is open; it is
        // non-cancelable, so the user must choose cancel or allow.
        if (PermissionUtils.hasStoragePermission(this)) {
            return;
        }
        Dialog dialog = permissionDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        permissionDialog = new MaterialDialog.Builder(this)
                .cancelable(false)
                .title(R.string.lbl_storage_permission_denied)
                .content(R.string.content_storage_permission_denied)
                .negativeText(R.string.action_cancel)
                .onNegative((dialog1, which) -> onStorageDenyCancel(dialog1, which))
                .positiveText(R.string.action_allow)
                .onPositive((dialog1, which) -> onStorageAllow(dialog1, which))
                .build();
        try {
            permissionDialog.show();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void onStorageDenyCancel(MaterialDialog dialog, DialogAction which) {
        // Cancel leaves the screen through the normal back path.
        onBackPressed();
    }

    private void onStorageAllow(MaterialDialog dialog, DialogAction which) {
        // Allow opens app settings with request 103, which rechecks the grant on return.
        openAppSettings();
    }

    /** Cancel the fast (200ms) permission poll timer. */
    private void cancelPermissionTimer() {
        // Reads the field once so cancel and reset act on the same timer.
        Timer timer = permissionTimer;
        if (timer != null) {
            timer.cancel();
            permissionTimer = null;
        }
    }

    /** Shows the All Files Access dialog (Android 11+). */
    @TargetApi(Build.VERSION_CODES.R)
    public void showAllFilesPermissionDialog() {
        if (PermissionUtils.hasStoragePermission(this)) {
            return;
        }
        // Kept in its own slot, so it can appear even while permissionDialog is showing.
        Dialog dialog = allFilesDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        allFilesDialog = new MaterialDialog.Builder(this)
                .cancelable(false)
                .title(R.string.title_access_all_files_permissions)
                .content(R.string.msg_request_manage_storage)
                .negativeText(R.string.action_cancel)
                .onNegative((dialog1, which) -> onAllFilesDeny(dialog1, which))
                .positiveText(R.string.action_allow)
                .onPositive((dialog1, which) -> onAllFilesAllow(dialog1, which))
                .build();
        try {
            allFilesDialog.show();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void onAllFilesDeny(MaterialDialog dialog, DialogAction which) {
        // Show toast and fall back to the permission-denied state.
        CollectionUtils.showToast(this, R.string.msg_alert_not_grant_storage_permissions);
        onStoragePermissionDenied();
    }

    private void onAllFilesAllow(MaterialDialog dialog, DialogAction which) {
        // Polling starts together with the settings request, since the grant must be noticed while
        // that page is in front.
        PermissionUtils.requestAllFilesAccess(this);
        startPermissionPolling();
    }

    /**
     * Poll the storage permission every 200ms while the settings page is
     * foreground. When granted, finish the activity started for request 1108.
     */
    private void startPermissionPolling() {
        // Any earlier timer is cancelled first, so only one polling thread exists.
        cancelPermissionTimer();
        permissionTimer = new Timer("Check permission granted");
        permissionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread every 200 ms after a 200 ms delay; a grant at 1.1
                // s is seen at 1.2 s, the settings page closes, onResume cancels the timer and
                // onActivityResult for 1108 calls the granted hook.
                if (PermissionUtils.hasStoragePermission(context)) {
                    AppPrefs.setSkipLock(context, true);
                    if (BaseApplication.getInstance() != null) {
                        BaseApplication.getInstance().onStoragePermissionGranted();
                    }
                    // Closes whatever this activity started with request code 1108.
                    finishActivity(1108);
                }
            }
        }, 200L, 200L);
    }

    /** One-time note, shown only while the preference is set; the callback runs on confirm. */
    public boolean showImportantNoteDialog(MaterialDialog.SingleButtonCallback okCallback) {
        // The preference is cleared before showing, so the note appears at most once even if show
        // fails; true is returned whenever the preference was set.
        if (AppPrefs.shouldShowImportantNote(context)) {
            AppPrefs.setShowImportantNote(context, false);
            permissionDialog = new MaterialDialog.Builder(context)
                    .cancelable(false)
                    .title(context.getString(R.string.lbl_important_note).toUpperCase())
                    .content(String.format("%s\n%s",
                            context.getString(R.string.msg_important_note_lock_file_1),
                            context.getString(R.string.msg_important_note_lock_file_2)))
                    .positiveText(R.string.action_ok_got_it)
                    .onPositive((dialog, which) -> invokeConfirmCallback(okCallback, dialog, which))
                    .build();
            try {
                permissionDialog.show();
            } catch (Exception ex) {
            }
            return true;
        }
        return false;
    }

    private static void invokeConfirmCallback(MaterialDialog.SingleButtonCallback callback,
                                              MaterialDialog dialog,
                                              DialogAction which) {
        // A null callback makes confirm only close the dialog.
        if (callback != null) {
            callback.onClick(dialog, which);
        }
    }

    /** Explains the SD card grant; cancel runs the callback, OK starts the grant flow. */
    public void showSdcardGrantDialog(MaterialDialog.SingleButtonCallback cancelCallback) {
        // Returns without doing anything while another permissionDialog is showing; unlike the
        // other dialogs, show is not wrapped in a try.
        Dialog dialog = permissionDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        permissionDialog = new MaterialDialog.Builder(context)
                .title(getString(R.string.lbl_grant_sdcard_permission))
                .content(getString(R.string.msg_explain_grant_sdcard_permission))
                .negativeText(R.string.action_cancel)
                .onNegative((dialog1, which) -> invokeGrantCallback(cancelCallback, dialog1, which))
                .positiveText(R.string.action_ok)
                .onPositive((dialog1, which) -> onSdcardGrantAllow(dialog1, which))
                .build();
        permissionDialog.show();
    }

    private static void invokeGrantCallback(MaterialDialog.SingleButtonCallback callback,
                                            MaterialDialog dialog,
                                            DialogAction which) {
        if (callback != null) {
            callback.onClick(dialog, which);
        }
    }

    private void onSdcardGrantAllow(MaterialDialog dialog, DialogAction which) {
        // While the guide preference is set, a guide fragment is added over the content view with
        // fades; otherwise the SD card access request starts at once.
        if (AppPrefs.shouldShowGrantGuide(context)) {
            FragmentUtils.add(getSupportFragmentManager(), GrantPermissionFragment.newInstance(),
                    android.R.id.content, true, R.anim.fade_in, R.anim.fade_out);
        } else {
            StorageUtils.requestSdcardAccess(this);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // The flag is added to the caller's own intent, so every screen started this way,
            // including the unlock screen, stays out of recents; launch failures are logged
            // instead of thrown.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            super.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
