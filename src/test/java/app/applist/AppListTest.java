/*
 * Robolectric tests of the home screen's app list: the grouped all-apps tab, the locked-apps tab,
 * search, lock icons, the options sheet and the permission steps that turning on app lock needs.
 * setUp installs three launchable packages, two flagged as system apps, and moves RxJava's io and
 * computation work onto the calling thread and the main looper so results appear when a test
 * idles. Tests read the screen by collecting the text of every shown TextView, find rows by title
 * in the all-apps list, and check locked packages and other flags through AppPrefs. The tall
 * screen qualifier gives the list room to lay out every row.
 */
package app.applist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.storevn.applock.R;
import com.studio.vault.AppStartTest;
import com.studio.vault.data.models.AppEntity;
import com.studio.vault.services.vault.MediaVaultTest;
import com.studio.vault.services.AppCheckService;
import com.studio.vault.ui.main.MainLockAppsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Arrays;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AppListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainLockAppsActivity> controller;
    private MainLockAppsActivity home;

    /**
     * Each package gets a label, a system flag and an activity with a MAIN/LAUNCHER filter, so a
     * query for launcher activities finds it as it would an installed app.
     */
    private void install(String pkg, String label, boolean system) {
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        spm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, filter);
    }

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("sdcard");
        // Trampoline runs io work at once on the subscribing thread; computation work, where
        // RxJava runs timed operators such as debounce by default, goes to the main looper, whose
        // clock idleFor controls.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> AndroidSchedulers.mainThread());
        install("com.android.settings", "Settings", true);
        install("com.android.calculator2", "Calculator", true);
        install("org.example.notes", "Notes", false);
    }

    @After
    public void tearDown() {
        // A test that already destroyed its activity sets controller to null so it is not torn
        // down twice.
        if (controller != null) controller.pause().stop().destroy();
        idle();
        // Scheduler handlers are global, so they are cleared after each test.
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantLockPermissions() {
        // Grants both accesses these tests treat as needed for locking: drawing over other apps,
        // and the usage-stats app-op for this app's own uid and package.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE)).setMode(
                "android:get_usage_stats", app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    private void startHome() {
        controller = Robolectric.buildActivity(MainLockAppsActivity.class).setup();
        home = controller.get();
        idle();
    }

    /**
     * Both tabs are LockAppsFragment instances, told apart only by their locked_apps_tab argument.
     */
    private View tab(boolean lockedTab) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof LockAppsFragment && f.requireArguments().getBoolean("locked_apps_tab") == lockedTab) {
                return f.requireView();
            }
        }
        throw new AssertionError("no tab");
    }

    /** The texts a tab shows, one a line. */
    private String page(boolean lockedTab) {
        StringBuilder out = new StringBuilder();
        texts(tab(lockedTab), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is not visible, so folded or hidden
        // content adds no text; texts come out depth-first, one per line.
        if (!view.isShown()) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The row (or group header) of the all-apps tab whose title is the given text. */
    private View row(String title) {
        // A RecyclerView's children are only the rows currently laid out, so a row below the
        // visible area would not be found.
        ViewGroup list = tab(false).findViewById(R.id.rv_all_apps);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(R.id.tv_app_name);
            // Group headers have no app-name view and are matched by their group title instead.
            if (name == null) name = child.findViewById(R.id.tv_group_title);
            if (title.contentEquals(name.getText())) return child;
        }
        throw new AssertionError("no row " + title + " in\n" + page(false));
    }

    private int lockIcon(String title) {
        // Robolectric records which drawable resource a drawable was created from, so icons are
        // compared as R.drawable ids.
        return shadowOf(((ImageView) row(title).findViewById(R.id.iv_lock)).getDrawable()).getCreatedFromResId();
    }

    private String lockedTabLabel() {
        return ((TextView) home.findViewById(R.id.tv_tab_locked_apps)).getText().toString();
    }

    private boolean checkServiceStarted() {
        // Looks through every service start made during the test for AppCheckService.
        return shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> AppCheckService.class.getName().equals(i.getComponent().getClassName()));
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private View sheet(int id) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Views are looked up inside the options sheet's own fragment view.
            if (f instanceof AppOptionsSheet) return f.requireView().findViewById(id);
        }
        throw new AssertionError("no options sheet");
    }

    private boolean locked(String pkg) {
        return AppPrefs.getLockedPackages(app).contains(pkg);
    }

    private void lockOn(String... packages) {
        grantLockPermissions();
        // With no packages given, lock is enabled and access granted but the locked list is empty.
        AppPrefs.setAppLockEnabled(app, true);
        AppPrefs.setLockedPackages(app, Arrays.asList(packages));
    }

    @Test
    public void browseGroupsFoldAndLockedTabCount() {
        lockOn("org.example.notes");
        startHome();
        String all = page(false);
        // (?s) lets the dot cross lines. Expected order: Sensitive apps (3) holding Settings, the
        // private notifications row and recent apps, then Installed apps (1) with Notes and System
        // apps (1) with Calculator, which is not in the sensitive group though flagged as system
        // like Settings.
        assertTrue(all, all.matches("(?s)\\(3\\)\nSensitive apps\n.*Settings\n\nPrivate notifications\n.*Recent apps\n"
                + "\\(1\\)\nInstalled apps\n.*Notes\n\\(1\\)\nSystem apps\n.*Calculator\n"));
        // Only the one locked package counts toward the tab label.
        assertEquals("Locked apps (1)", lockedTabLabel());
        String locked = page(true);
        assertTrue(locked, locked.contains("Notes") && !locked.contains("Calculator") && !locked.contains("Settings"));

        // Tapping a group header folds it, removing its rows from the shown text; a second tap
        // unfolds it.
        click(row("System apps"));
        assertFalse(page(false).contains("Calculator"));
        click(row("System apps"));
        assertTrue(page(false).contains("Calculator"));
    }

    @Test
    public void searchNarrowsAfterDebounceAndShowsEmptyState() {
        startHome();
        androidx.appcompat.widget.SearchView search = home.findViewById(R.id.search_view);
        search.setQuery("calc", false);
        idle();
        // Right after the query changes the list is still unfiltered; only once 400 ms have passed
        // does the filter apply.
        assertTrue(page(false).contains("Notes"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        String all = page(false);
        assertTrue(all, all.contains("Calculator") && !all.contains("Notes") && !all.contains("Settings"));

        search.setQuery("zzz", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A query matching nothing leaves the empty-state label as the only shown text.
        assertEquals(app.getString(R.string.lbl_no_apps_found) + "\n", page(false));

        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        all = page(false);
        // Clearing the query brings back both installed apps and the special rows.
        assertTrue(all, all.contains("Notes") && all.contains(app.getString(R.string.lbl_private_notification)));
    }

    @Test
    public void lockIconAndOptionsSheetToggleTheLockedList() {
        lockOn();
        startHome();
        // The icon tap locks directly because lockOn already enabled the lock and granted access.
        click(row("Notes").findViewById(R.id.iv_lock));
        assertTrue(locked("org.example.notes"));
        assertEquals("Locked apps (1)", lockedTabLabel());

        click(row("Notes"));
        // Tapping the row opens the options sheet, whose status text offers to unlock the now
        // locked app.
        assertEquals(app.getString(R.string.action_unlock_this_app), ((TextView) sheet(R.id.tv_lock_status)).getText().toString());
        click(sheet(R.id.ll_lock_app));
        assertFalse(locked("org.example.notes"));

        click(row("Notes"));
        click(sheet(R.id.ll_open_app));
        // The open row starts an activity in the chosen app's package.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("org.example.notes", opened.getComponent().getPackageName());
    }

    @Test
    public void optionsSheetRecreatedWithTheScreenStillShowsItsAppAndTogglesItsLock() {
        lockOn();
        startHome();
        click(row("Notes"));
        // The sheet must survive recreation still bound to Notes, so its lock row still toggles
        // that app.
        controller.recreate();
        home = controller.get();
        idle();
        assertEquals("Notes", ((TextView) sheet(R.id.tv_app_name)).getText().toString());
        click(sheet(R.id.ll_lock_app));
        assertTrue(locked("org.example.notes"));
    }

    @Test
    public void aLockRequestForAnAlreadyLockedAppKeepsItLocked() {
        lockOn();
        // Calls the presenter directly: needLock true marks a lock request, and the test does not
        // change the entity between calls, so both ask to lock and the second must not unlock.
        LockAppsPresenter<LockAppsView> p = new LockAppsPresenter<>(app);
        AppEntity notes = new AppEntity();
        notes.setPackageName("org.example.notes");
        notes.setNeedLock(true);
        p.toggleLock(notes);
        assertTrue(locked("org.example.notes"));
        p.toggleLock(notes);
        assertTrue(locked("org.example.notes"));
    }

    @Test
    public void enablingLockAsksForPermissionsThenStartsTheService() {
        // Lock is off and no access is granted here, so the tap first asks for confirmation; after
        // it, lock is on and Notes locked, the grant dialog is shown, and the check service must
        // not start until access exists.
        startHome();
        click(row("Notes").findViewById(R.id.iv_lock));
        clickPositive();
        assertTrue(AppPrefs.isAppLockEnabled(app));
        assertTrue(locked("org.example.notes"));
        Dialog grant = ShadowDialog.getLatestDialog();
        assertNotNull(grant.findViewById(R.id.btn_grant_permissions));
        assertTrue(grant.isShowing());
        assertFalse(checkServiceStarted());

        grantLockPermissions();
        // Once access is granted, a pause and resume is enough for the dialog to close and the
        // service to start.
        controller.pause().resume();
        idle();
        assertFalse(grant.isShowing());
        assertTrue(checkServiceStarted());
    }

    @Test
    public void specialRowsLockRecentsAndPrivateNotifications() {
        lockOn();
        startHome();
        // The recents row locks with a single tap, no dialog.
        click(row(app.getString(R.string.lbl_system_ui)).findViewById(R.id.iv_lock));
        assertTrue(AppPrefs.isRecentAppsLockEnabled(app));

        click(row(app.getString(R.string.lbl_private_notification)).findViewById(R.id.iv_lock));
        // Private notifications need the confirmation, then send the user to notification listener
        // settings for a result; the flag stays off until listener access is really present.
        clickPositive();
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        assertFalse(AppPrefs.isPrivateNotificationEnabled(app));
        controller.pause().stop();
        // Listener access is written to the secure setting while the activity is stopped, and the
        // result arrives as RESULT_CANCELED, so the screen must check the setting itself rather
        // than the result code.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.studio.vault.services.private_notification.NotificationService");
        shadowOf(home).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        idle();
        assertTrue(AppPrefs.isPrivateNotificationEnabled(app));
        assertEquals(R.drawable.ic_lock, lockIcon(app.getString(R.string.lbl_private_notification)));
    }

    @Test
    public void lockIconWarnsWhileAccessIsMissingAndUninstalledAppsAreNotCounted() {
        // Lock is on but overlay and usage access are not granted, and one locked package is not
        // installed.
        AppPrefs.setAppLockEnabled(app, true);
        AppPrefs.setLockedPackages(app, Arrays.asList("org.example.notes", "org.example.gone"));
        startHome();
        // The uninstalled package is not counted, giving 1.
        assertEquals("Locked apps (1)", lockedTabLabel());
        // Locked apps show the alert icon until access is granted; unlocked apps show the open
        // icon.
        assertEquals(R.drawable.ic_lock_alert, lockIcon("Notes"));
        assertEquals(R.drawable.ic_lock_open, lockIcon("Calculator"));
        grantLockPermissions();
        controller.pause().resume();
        idle();
        assertEquals(R.drawable.ic_lock, lockIcon("Notes"));
    }

    @Test
    public void unlockingAProtectedAppUnderPreventUninstallNeedsConfirmation() {
        // Settings is locked with uninstall protection on: the icon tap alone leaves it locked,
        // and only the dialog's positive button unlocks it, which also turns prevent-uninstall
        // off.
        lockOn("com.android.settings");
        AppPrefs.setPreventUninstall(app, true);
        startHome();
        click(row("Settings").findViewById(R.id.iv_lock));
        assertTrue(locked("com.android.settings"));
        clickPositive();
        assertFalse(locked("com.android.settings"));
        assertFalse(AppPrefs.isPreventUninstallEnabled(app));
    }

    /** The colour a drawable paints. */
    private static int pixel(android.graphics.drawable.Drawable d) {
        // Draws the drawable into a 1x1 ARGB_8888 bitmap and reads that one pixel; real colours
        // need the native graphics mode set on the test that calls it.
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 1, 1);
        d.draw(new Canvas(pixel));
        return pixel.getPixel(0, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsTabsAndOptionsSheetShowTheirWordsAndStatesApartOnBothScreenSizes() {
        lockOn("org.example.notes");
        // Each size gets its own activity; the screen dump and the sheet's texts are printed for
        // reading in the test output.
        for (String size : MediaVaultTest.SIZES) {
            RuntimeEnvironment.setQualifiers(size);
            startHome();
            System.out.println(AppStartTest.screen(home));
            MediaVaultTest.shown(row("Notes"), R.id.iv_app_icon, R.id.tv_app_name, R.id.iv_lock);
            MediaVaultTest.shown(row("Installed apps"), R.id.tv_count, R.id.tv_group_title, R.id.iv_arrow);
            // Notes is locked and Settings is not, so their lock icons must paint clearly
            // different colours; the two tab backgrounds are compared the same way.
            assertTrue(MediaVaultTest.apart(pixel(((ImageView) row("Notes").findViewById(R.id.iv_lock)).getDrawable()),
                    pixel(((ImageView) row("Settings").findViewById(R.id.iv_lock)).getDrawable())) > 150);
            assertTrue(MediaVaultTest.apart(pixel(home.findViewById(R.id.tv_tab_all_apps).getBackground()),
                    pixel(home.findViewById(R.id.tv_tab_locked_apps).getBackground())) > 150);
            click(row("Notes"));
            View sheet = sheet(R.id.ll_lock_app).getRootView();
            StringBuilder out = new StringBuilder("AppOptionsSheet\n");
            texts(sheet, out);
            System.out.println(out);
            MediaVaultTest.shown(sheet, R.id.iv_app_icon, R.id.tv_app_name, R.id.ll_lock_app, R.id.iv_lock, R.id.tv_lock_status, R.id.ll_open_app, R.id.tv_open_this_app);
            click(sheet.findViewById(R.id.ll_lock_app));
            assertFalse(locked("org.example.notes"));
            // The sheet click unlocked Notes, so it is locked again and the activity destroyed
            // before the next size.
            lockOn("org.example.notes");
            controller.pause().stop().destroy();
        }
        // The last activity is already destroyed, so tearDown must skip it.
        controller = null;
    }

    @Test
    public void afterRecreationSearchReachesTheShownTab() {
        lockOn();
        startHome();
        // After recreation the search must still reach the tab that is shown, so Notes disappears
        // once 400 ms pass.
        controller.recreate();
        home = controller.get();
        idle();
        ((androidx.appcompat.widget.SearchView) home.findViewById(R.id.search_view)).setQuery("calc", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(page(false).contains("Notes"));
    }
}
