/*
 * Exercises the settings screen and its related screens end to end: rows are clicked, dialogs
 * answered, permission and activity results fed back, and the stored preferences and switch states
 * read afterwards, often from a freshly built screen. The helpers turn common steps into one call.
 * open builds and settles an activity, click advances the clock and runs posted work, choose and
 * press answer the latest dialog, and lastStartedForResult reads what was launched for a result.
 * setUp and tearDown reset the static tap time, the RxJava io hook, the all-files app-op and the
 * default locale, so one test's changes do not reach the next.
 */
package com.studio.vault.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.LocaleList;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.storevn.applock.R;
import com.studio.vault.receivers.MyDeviceAdminReceiver;
import com.studio.vault.services.AppCheckService;
import com.studio.vault.ui.clear_data.ClearDataAndCacheActivity;
import com.studio.vault.ui.themes.ThemesActivity;
import com.studio.vault.ui.update_vip.UpdateVipActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.locale.LocaleHelper;
import app.lock.DeviceAdminManager;
import app.lock.IntruderCapture;
import app.setup.SecurityQuestionFragment;
import app.util2.VaultAppUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import notification.NotificationPrefs;
import pattern.PatternLinePrefs;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application whose preferences, started activities and system services every test reads
     * and sets.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default locale as it was when the test instance was created, put back after each test
     * because the language test changes it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // The double-tap guard keeps its last tap time in a static field across tests.
        java.lang.reflect.Field last = VaultAppUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Half of Long.MIN_VALUE puts the last tap far in the past without overflow: now minus
        // MIN_VALUE would overflow, while now minus MIN_VALUE / 2 stays positive for any now below
        // 2^62.
        last.setLong(null, Long.MIN_VALUE / 2);
        // Runs io-scheduled RxJava work on the calling thread, so background loads have finished
        // by the time a click returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // All-files access starts refused (Robolectric allows every app-op unless told otherwise).
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    @After
    public void tearDown() {
        // Drops the io scheduler override so later tests get the normal schedulers.
        RxJavaPlugins.reset();
        Locale.setDefault(locale);
        // LocaleList is reset as well as Locale, since configuration locales are read from the
        // list.
        LocaleList.setDefault(new LocaleList(locale));
    }

    /**
     * Builds the activity through create, start, resume and visible, then drains the main looper
     * so work posted during startup, such as dialogs or list loads, has run before views are read.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Advances the clock 300 ms before each click so the double-tap guard sees a gap, asserts that
     * a click listener ran (performClick returns true only then), and runs posted work.
     */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * The latest dialog must exist and be showing; the cast makes a dialog of another type fail
     * with ClassCastException rather than an assertion.
     */
    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Picks row index of the list shown in the latest dialog, then presses button (0: none). */
    static void choose(int index, int button) {
        AlertDialog dialog = dialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // Clicks the row through performItemClick with a freshly built row view, passing the index
        // as both position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        ShadowLooper.idleMainLooper();
        // Dialogs that act on the row tap take 0 and get no button press; e.g. choose(1, 0) only
        // picks the second row.
        if (button != 0) {
            press(dialog, button);
        }
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search returning the first view of the type, the root included, or null if none
     * matches.
     */
    static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Drains every start-for-result recorded on the activity and returns the intent of the last
     * one with a non-negative request code, or null if there is none. Each call empties the queue,
     * so a second call sees only later starts.
     */
    static Intent lastStartedForResult(Activity activity) {
        Intent last = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            last = next.requestCode >= 0 ? next.intent : last;
        }
        return last;
    }

    /** Lays the list out on a phone-sized screen so that its rows exist. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Scrolling only records the target; the second layout binds the row at that position,
        // without which findViewHolderForAdapterPosition can return null and itemView would throw.
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each call takes one started activity off the application's queue, so starts must be read in
     * the order they happened.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachRowSavesItsChoiceAndTheChoiceSurvivesARestart() {
        List<Intent> broadcasts = new ArrayList<>();
        // Counts local broadcasts of the private-message notification state action, so the test
        // can check how many the rows send.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("action_private_msg_notification_state_changed"));
        ActivityController<SettingsActivity> controller = open(SettingsActivity.class);
        SettingsActivity settings = controller.get();
        // Each toggle row flips its stored value; the checks after destroy show the direction,
        // e.g. asking to lock new apps ends off and hiding the icon ends on.
        click(settings, R.id.ll_ask_lock_new_app);
        click(settings, R.id.ll_hide_app_icon_on_lock_screen);
        click(settings, R.id.ll_hide_pattern_line);
        click(settings, R.id.ll_show_private_msg_notification);
        // Exactly one broadcast after the four toggles: only the private-message notification row
        // sends it.
        assertEquals(1, broadcasts.size());
        click(settings, R.id.ll_lock_timeout);
        // Picks the sixth timeout row and confirms; it is stored as -1, which the rebuilt screen
        // labels as locking when the screen turns off.
        choose(5, DialogInterface.BUTTON_POSITIVE);
        click(settings, R.id.ll_private_folder_rules);
        // Tapping the second private-folder row applies without a button; it turns moving files
        // off, which the rebuilt screen shows as copying.
        choose(1, 0);

        click(settings, R.id.ll_change_password);
        assertEquals(ThemesActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(settings, R.id.ll_update_vip);
        assertEquals(UpdateVipActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(settings, R.id.ll_ignore_battery_optimize);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStarted().getAction());
        click(settings, R.id.ll_change_security_question);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SecurityQuestionFragment);
        // Destroys the screen before reading preferences, so the values checked below come from
        // storage, not from live views.
        controller.pause().stop().destroy();

        assertFalse(AppPrefs.isAskLockNewApp(app));
        assertTrue(AppPrefs.isHideAppIcon(app) && PatternLinePrefs.isPatternLineHidden(app));
        assertFalse(NotificationPrefs.isEnabled(app));
        assertEquals(-1, AppPrefs.getLockTimeout(app));
        assertFalse(AppPrefs.isMoveFilesToVault(app));
        // A fresh screen must show switches and summaries that match the stored values.
        SettingsActivity again = open(SettingsActivity.class).get();
        assertFalse(checked(again, R.id.switch_ask_lock_new_app));
        assertTrue(checked(again, R.id.switch_hide_app_icon) && checked(again, R.id.switch_hide_pattern_line));
        assertFalse(checked(again, R.id.switch_show_private_msg_notification));
        assertEquals(again.getString(R.string.lbl_auto_lock_when_screen_off), text(again, R.id.tv_lock_timeout));
        assertEquals(again.getString(R.string.action_copy_files), text(again, R.id.tv_moving_file_rule_state));
    }

    @Test
    public void turningTheLockOnAsksForOverlayAndUsageAccessFirst() {
        ActivityController<SettingsActivity> controller = open(SettingsActivity.class);
        SettingsActivity settings = controller.get();
        // Enabling the lock while neither overlay nor usage access is granted opens a grant dialog
        // and leaves the lock off.
        click(settings, R.id.ll_enable_app_lock);
        Dialog grant = ShadowDialog.getLatestDialog();
        assertTrue(grant.isShowing());
        assertFalse(AppPrefs.isAppLockEnabled(app));
        click(grant.findViewById(R.id.btn_grant_permissions));
        // The grant button asks for overlay permission first, through a start for result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, lastStartedForResult(settings).getAction());
        // Both permissions are granted outside the screen; the pause and resume below make it
        // check them again, close the grant dialog, turn the lock on and start AppCheckService.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(grant.isShowing());
        assertTrue(AppPrefs.isAppLockEnabled(app) && checked(settings, R.id.switch_enable_app_lock));
        assertEquals(AppCheckService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Turning the lock off asks for confirmation: the negative button keeps it on and the
        // positive one turns it off.
        click(settings, R.id.ll_enable_app_lock);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppPrefs.isAppLockEnabled(app) && checked(settings, R.id.switch_enable_app_lock));
        click(settings, R.id.ll_enable_app_lock);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppPrefs.isAppLockEnabled(app) || checked(settings, R.id.switch_enable_app_lock));
    }

    @Test
    public void preventUninstallNeedsTheLockAndTheDeviceAdmin() throws Exception {
        java.lang.reflect.Field instance = DeviceAdminManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Sets DeviceAdminManager's static instance field to null so the manager is not reused
        // from an earlier test.
        instance.set(null, null);
        SettingsActivity settings = open(SettingsActivity.class).get();
        // While the lock is off, this row changes nothing: both the switch and the stored value
        // stay off.
        click(settings, R.id.ll_prevent_uninstall);
        assertFalse(checked(settings, R.id.switch_prevent_uninstall) || AppPrefs.isPreventUninstallEnabled(app));

        AppPrefs.setAppLockEnabled(app, true);
        click(settings, R.id.ll_prevent_uninstall);
        // The first confirmation adds two system package names to the locked apps; the second
        // leads to the device-admin request.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppPrefs.getLockedApps(app).containsAll(List.of("com.android.vending", "com.android.settings")));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent request = lastStartedForResult(settings);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);
        // Marks the receiver active, sends the admin-enabled broadcast and returns RESULT_OK for
        // the request, as the system does after the user accepts.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(AppPrefs.isPreventUninstallEnabled(app) && checked(settings, R.id.switch_prevent_uninstall));
        // A newly opened screen must read the stored value and show the switch on.
        assertTrue(checked(open(SettingsActivity.class).get(), R.id.switch_prevent_uninstall));
    }

    @Test
    public void fingerprintIsRefusedWhenTheDeviceHasNone() {
        SettingsActivity settings = open(SettingsActivity.class).get();
        // No fingerprint hardware or prints are set up here, so the row refuses and shows the
        // not-enabled message.
        click(settings, R.id.ll_use_fingerprint);
        assertFalse(checked(settings, R.id.switch_use_fingerprint) || AppPrefs.isFingerprintEnabled(app));
        TextView message = dialog().findViewById(android.R.id.message);
        assertEquals(settings.getString(R.string.msg_fingerprint_not_enable), message.getText().toString());
    }

    @Test
    public void theChosenLanguageIsStoredAndAppliedToTheScreens() {
        ActivityController<SettingsActivity> controller = open(SettingsActivity.class);
        click(controller.get(), R.id.ll_language);
        // The third language row applies on tap and stores the code "vi"; a screen opened
        // afterwards must carry that language in its configuration.
        choose(2, 0);
        assertEquals("vi", LocaleHelper.getSavedLanguage(app));
        SettingsActivity settings = open(SettingsActivity.class).get();
        assertEquals("vi", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * Reads IntruderCapture's static vault directory by reflection and creates the photo subfolder
     * under it, so tests can place and count photo files where the screen looks.
     */
    private static File intruderFolder() throws Exception {
        java.lang.reflect.Field vault = IntruderCapture.class.getDeclaredField("vaultDirectory");
        vault.setAccessible(true);
        File folder = new File((String) vault.get(null), ".aW50cnVkZXI=");
        folder.mkdirs();
        return folder;
    }

    @Test
    public void intruderPhotosTurnOnOnlyOnceStorageAndCameraAreGranted() {
        ActivityController<SettingsActivity> controller = open(SettingsActivity.class);
        SettingsActivity settings = controller.get();
        click(settings, R.id.ll_intruder_selfie);
        // With all-files access at its default mode, switching photos on first asks for storage;
        // confirming opens the all-files settings screen for a result.
        click(settings, R.id.ll_on_off_intruder_selfie);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent request = lastStartedForResult(settings);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.getAction());
        // The screen is paused and resumed, as when coming back from that settings screen, before
        // the grant and result arrive.
        controller.pause().resume();
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // Storage alone is not enough: the switch stays off until the camera is also granted
        // through the next dialog.
        assertFalse(AppPrefs.isIntruderSelfieEnabled(app));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest camera = shadowOf(settings).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(camera.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Result 0 is PERMISSION_GRANTED; the activity is told directly because no system
        // permission dialog runs here.
        settings.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, new int[]{0});
        ShadowLooper.idleMainLooper();
        assertTrue(AppPrefs.isIntruderSelfieEnabled(app) && checked(settings, R.id.switch_intruder_selfie));

        click(settings, R.id.ll_wrong_time_setting);
        // The fourth wrong-try row stores 5, and the summary then reads "5 wrong tries".
        choose(3, DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, AppPrefs.getWrongTimeValue(app));
        assertEquals("5 wrong tries", text(settings, R.id.tv_summary));
    }

    @Test
    public void intruderPhotosStayOffWhenStorageOrCameraIsRefused() {
        SettingsActivity settings = open(SettingsActivity.class).get();
        click(settings, R.id.ll_intruder_selfie);
        click(settings, R.id.ll_on_off_intruder_selfie);
        // Declining the storage dialog leaves photos off; then, with storage granted, a camera
        // result of -1 (PERMISSION_DENIED) must also leave them off.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(AppPrefs.isIntruderSelfieEnabled(app) || checked(settings, R.id.switch_intruder_selfie));
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        click(settings, R.id.ll_on_off_intruder_selfie);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest camera = shadowOf(settings).getLastRequestedPermission();
        settings.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, new int[]{-1});
        ShadowLooper.idleMainLooper();
        assertFalse(AppPrefs.isIntruderSelfieEnabled(app) || checked(settings, R.id.switch_intruder_selfie));
    }

    @Test
    public void intruderPhotosShowInAGridAndAPagerAndCanBeSharedAndDeleted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File folder = intruderFolder();
        // Three 64-byte files in the photo folder give the grid three items.
        for (String name : new String[]{"Intruder_20240101_101010", "Intruder_20240102_101010", "Intruder_20240103_101010"}) {
            Files.write(new File(folder, name).toPath(), new byte[64]);
        }
        SettingsActivity settings = open(SettingsActivity.class).get();
        click(settings, R.id.ll_intruder_selfie);
        click(settings, R.id.ll_intruder_manager);
        View manager = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container_full).requireView();
        RecyclerView grid = manager.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());

        // Tapping a grid photo opens the pager over the grid.
        click(row(grid, 0).findViewById(R.id.iv_media));
        ViewPager pager = manager.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        click(manager.findViewById(R.id.iv_info));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        click(manager.findViewById(R.id.iv_share));
        Intent share = nextStarted();
        // The share button starts an intent that carries an ACTION_SEND intent in EXTRA_INTENT, as
        // a chooser does.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(manager.findViewById(R.id.iv_delete));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting from the pager removes the shown file from disk and from the pager: 3 files
        // become 2.
        assertEquals(2, folder.list().length);
        assertEquals(2, pager.getAdapter().getCount());

        // Back closes the pager; edit mode then selects all remaining photos and deletes them,
        // which must empty the folder, show the empty view and close the confirmation dialog.
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, pager.getVisibility());
        shadowOf(settings).clickMenuItem(R.id.action_edit);
        click(manager.findViewById(R.id.iv_select_all));
        click(manager.findViewById(R.id.iv_delete));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, folder.list().length);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.view_empty_data).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        System.out.println(com.studio.vault.AppStartTest.screen(settings));
    }

    @Test
    public void clearDataShowsSizesClearsTheCacheAndEmptiesTheDataAfterTheCountdown() throws Exception {
        // The manifest must name this screen as the app's manage-space activity.
        assertEquals(ClearDataAndCacheActivity.class.getName(), app.getApplicationInfo().manageSpaceActivityName);
        // A 2048-byte cache file and a 4096-byte files-dir file make both sizes non-zero.
        Files.write(new File(app.getCacheDir(), "c.bin").toPath(), new byte[2048]);
        Files.write(new File(app.getFilesDir(), "f.bin").toPath(), new byte[4096]);
        ActivityController<ClearDataAndCacheActivity> controller = open(ClearDataAndCacheActivity.class);
        ClearDataAndCacheActivity clear = controller.get();
        String data = text(clear, R.id.tv_data);
        assertTrue(data, data.startsWith(clear.getString(R.string.lbl_data) + ": ") && !data.endsWith(": 0 B"));
        assertFalse(text(clear, R.id.tv_cache).endsWith(": 0 B"));
        // Clearing the cache removes only cache files: the files-dir file stays and the cache size
        // reads 0 B.
        click(clear, R.id.lnl_clear_cache);
        assertFalse(new File(app.getCacheDir(), "c.bin").exists());
        assertTrue(text(clear, R.id.tv_cache).endsWith(": 0 B") && new File(app.getFilesDir(), "f.bin").exists());

        click(clear, R.id.lnl_clear_data);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(app.getFilesDir(), "f.bin").exists());
        assertTrue(text(clear, R.id.tv_data).endsWith(": 0 B") && !clear.isFinishing());
        // After the data is cleared the screen waits; running four seconds of looper time lets the
        // countdown finish the screen and call System.exit with status 1, which exitStatusOf
        // records.
        int exit = exitStatusOf(() -> ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS));
        assertTrue(clear.isFinishing());
        assertEquals(1, exit);
    }

    /** Runs the step with System.exit trapped; returns the status it asked for, or 0 if it asked for none. */
    private static int exitStatusOf(Runnable step) {
        SecurityManager previous = System.getSecurityManager();
        int[] exit = {0};
        // Allows every other permission check and turns System.exit into a recorded status and a
        // SecurityException, so the test process keeps running; the previous manager is restored
        // in finally even if the step throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            step.run();
        } finally {
            System.setSecurityManager(previous);
        }
        return exit[0];
    }

    @Test
    public void clearDataScreenTurnedWithNothingClearedIsRecreatedAndTheAppKeepsRunning() {
        ActivityController<ClearDataAndCacheActivity> controller = open(ClearDataAndCacheActivity.class);
        // Recreating the screen with nothing cleared must not call System.exit, and the new screen
        // must show the data size again.
        assertEquals(0, exitStatusOf(() -> {
            controller.recreate();
            ShadowLooper.idleMainLooper();
        }));
        ClearDataAndCacheActivity clear = controller.get();
        assertFalse(clear.isFinishing());
        assertTrue(text(clear, R.id.tv_data).startsWith(clear.getString(R.string.lbl_data) + ": "));
    }
}
