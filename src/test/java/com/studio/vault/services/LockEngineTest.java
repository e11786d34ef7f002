/*
 * Runs the app-lock engine end to end under Robolectric. AppCheckService reads usage events and
 * starts LockViewService when a locked package comes to the front. The cover overlay or
 * LockAppActivity then takes the PIN. Relock timeouts, recents locking, keep-alive triggers,
 * new-app prompts, fingerprint, intruder photos and prevent-uninstall are driven through their
 * real screens and broadcasts. Each test begins from setUp's state (lock on, one locked package,
 * PIN 1234, empty Paper storage) and moves Robolectric's clock and main looper by hand. The usual
 * loop is front to fake a foreground app, tick to run one service check, and started to collect
 * the services that check launched.
 */
package com.studio.vault.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrivex.mobile.view.passcode.PasscodeView;
import com.storevn.applock.R;
import com.studio.vault.AppStartTest;
import com.studio.vault.BaseApplication;
import com.studio.vault.receivers.MyDeviceAdminReceiver;
import com.studio.vault.receivers.NewAppInstalledReceiver;
import com.studio.vault.ui.main.MainLockAppsActivity;
import com.studio.vault.ui.settings.SettingsActivity;
import com.studio.vault.ui.unlock.LockAppActivity;
import com.studio.vault.ui.unlock.UnlockAppActivity;
import com.studio.vault.ui.unlock.LockView;
import com.studio.vault.work_manager.RestartServiceWork;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.lock.DeviceAdminManager;
import app.lock.FingerprintAuthManager;
import app.lock.IntruderCapture;
import app.lock.password.PasswordStore;
import app.util2.VaultAppUtils;
import common.CollectionUtils;
import io.paperdb.Paper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import prefs.AppPrefs;
import screen.ScreenStateReceiver;

/** The relock timing reads System.currentTimeMillis(): instrumenting its classes puts it on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.lock.AppLockGate", "app.util2.AppUtil", "com.studio.vault.services.AppCheckService"})
public class LockEngineTest {
    // LOCKED is the only package setUp puts in the locked list; OTHER is never locked unless a
    // test adds it, so it stands for any ordinary foreground app.
    static final String LOCKED = "org.example.bank", OTHER = "org.example.notes";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Paper.init(app);
        // Wipes Paper storage so nothing saved by an earlier test carries into this one.
        Paper.book().destroy();
        // Makes io-scheduled Rx work run on the calling thread, so its results are in place when
        // the triggering call returns; tearDown undoes this.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ShadowSettings.setCanDrawOverlays(true);
        // Clears these singletons so each test builds fresh managers against its own application
        // instead of one kept from a previous test.
        ReflectionHelpers.setStaticField(FingerprintAuthManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceAdminManager.class, "instance", null);
        AppPrefs.setAppLockEnabled(app, true);
        AppPrefs.setLockedApps(app, new ArrayList<>(List.of(LOCKED)));
        // Stores the hashed form of "1234", which is why pin(..., "1234") unlocks throughout and
        // "0000" or "1111" count as wrong.
        PasswordStore.setPinPassword(app, CollectionUtils.hash("1234"));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    static void idle(long ms) {
        // Runs main-looper tasks due within ms milliseconds, advancing the clock by that much.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** A usage event saying pkg came to the front just now (the query's end is exclusive). */
    void front(String pkg) {
        front(pkg, pkg + ".Main");
    }

    void front(String pkg, String cls) {
        // Moving the clock a second before each event keeps timestamps distinct and in order. For
        // example, with the clock at 10000 it moves to 11000 and the event is stamped 10500,
        // strictly inside a query that ends at now.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(cls)
                .setTimeStamp(ShadowSystem.currentTimeMillis() - 500).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
    }

    /** The service as the system runs it, with its 200 ms timer tick driven by hand. */
    static AppCheckService checker() {
        // Builds the service through create and startCommand as the system would, then cancels its
        // own Timer so no check runs on a background thread. The fields are read by name, so
        // renaming timer or checkTask in the service breaks these tests.
        AppCheckService service = Robolectric.buildService(AppCheckService.class).create().startCommand(0, 1).get();
        ((Timer) ReflectionHelpers.getField(service, "timer")).cancel();
        return service;
    }

    static void tick(AppCheckService service) {
        ((TimerTask) ReflectionHelpers.getField(service, "checkTask")).run();
        idle(0);
    }

    /** Classes of the services started since the last call. */
    List<String> started() {
        idle(0);
        List<String> names = new ArrayList<>();
        // Drains Robolectric's queue of started services and keeps simple class names, e.g.
        // "com.studio.vault.services.LockViewService" becomes "LockViewService". Each call
        // consumes the queue, so tests call it once just to clear earlier starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName().replaceAll(".*\\.", ""));
        return names;
    }

    /** Starts the cover LockViewService as the system would and lets it draw its windows. */
    static LockViewService cover() {
        LockViewService service = Robolectric.buildService(LockViewService.class).create().startCommand(0, 1).get();
        // Gives the service 400 ms of looper time to add its windows before overlay() looks for
        // them.
        idle(400);
        return service;
    }

    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // Every window added through the WindowManager is recorded by its shadow; overlay, toasted
        // and the new-app test search this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static LockView overlay() {
        // Returns the first LockView window or null; null is how tests check that the overlay was
        // removed.
        for (View v : windows()) if (v instanceof LockView) return (LockView) v;
        return null;
    }

    /** The text of the last toast; ToastUtils draws it in its own overlay window when it may. */
    static boolean toasted(String text) {
        // Looks in both places, because the message may be a plain Toast or a view drawn in an
        // overlay window.
        if (text.equals(ShadowToast.getTextOfLatestToast())) return true;
        for (View v : windows()) if (shows(v, text)) return true;
        return false;
    }

    static boolean shows(View view, String text) {
        // Uses contentEquals because getText returns a CharSequence that need not be a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search that can match the root itself; returns null when no view of the type
        // exists.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static void pin(View root, String digits) {
        PasscodeView keys = find(root, PasscodeView.class);
        // Maps keys to PasscodeView children: '1'..'9' go to indices 0..8 and '0' to index 10, so
        // "1234" clicks children 0, 1, 2 and 3. The trailing idle lets delayed checks and messages
        // run.
        for (char c : digits.toCharArray()) keys.getChildAt(c == '0' ? 10 : c - '1').performClick();
        idle(1000);
    }

    /** The lock icon of the list row that shows this title. */
    static View lockIconOf(View root, String title) {
        if (root instanceof TextView && title.contentEquals(((TextView) root).getText())) {
            // Climbs from the matching title through its parents until one contains iv_lock, which
            // yields the lock icon in the same row rather than some other row's.
            for (View v = root; ; v = (View) v.getParent()) if (v.findViewById(R.id.iv_lock) != null) return v.findViewById(R.id.iv_lock);
        }
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = lockIconOf(((ViewGroup) root).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the app's home screen and leaves it with Back; true when it asked for the PIN (given when enter). */
    boolean appAsksForPin(boolean enter) {
        // Drains activities started earlier, so the scan below sees only what this home screen
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        ActivityController<MainLockAppsActivity> home = Robolectric.buildActivity(MainLockAppsActivity.class).setup();
        idle(10);
        Intent unlock = null;
        // Keeps the last UnlockAppActivity intent started by opening home; intents without a
        // component are skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) if (UnlockAppActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) unlock = i;
        // Only when enter is true does it run the unlock screen with the right PIN, leaving the
        // app unlocked for the next call.
        if (unlock != null && enter) {
            ActivityController<UnlockAppActivity> asks = Robolectric.buildActivity(UnlockAppActivity.class, unlock).setup();
            System.out.println(AppStartTest.screen(asks.get()));
            pin(asks.get().getWindow().getDecorView(), "1234");
            asks.pause().stop().destroy();
        }
        home.pause().stop().destroy();
        // Lets the close and any delayed lock bookkeeping finish before the next call or
        // broadcast.
        idle(1000);
        return unlock != null;
    }

    LockAppActivity lockScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails unless the very next started activity is the lock screen; calling this after
        // another activity start would pick the wrong intent.
        assertEquals(LockAppActivity.class.getName(), intent.getComponent().getClassName());
        LockAppActivity activity = Robolectric.buildActivity(LockAppActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    @Test
    public void lockedAppIsCoveredAndTheRightPinUncoversIt() {
        AppCheckService check = checker();
        // Clears any starts made while the checker itself was created, so only the ticks below
        // count.
        started();
        front(OTHER);
        tick(check);
        // An unlocked app at the front must start nothing.
        assertEquals(List.of(), started());
        front(LOCKED);
        tick(check);
        assertEquals(List.of("LockViewService"), started());
        assertEquals(LOCKED, AppPrefs.getLockedPackage(app));
        LockViewService service = cover();
        assertNotNull(overlay());
        LockAppActivity activity = lockScreen();
        // Once LockAppActivity is up, the LockView window must be gone, so the two covers never
        // show at once.
        assertNull("the activity takes over from the overlay", overlay());
        pin(activity.getWindow().getDecorView(), "1234");
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Right after the PIN, the same locked app returning to the front starts no new cover.
        front(LOCKED);
        tick(check);
        assertEquals(List.of(), started());
    }

    @Test
    public void wrongPinIsRefusedWithMessageVibrationAndCounted() {
        // Sets the package to cover directly, without running the check service.
        AppPrefs.setLockPackage(app, LOCKED);
        LockViewService service = cover();
        LockView view = overlay();
        pin(view, "0000");
        assertTrue(toasted(app.getString(R.string.msg_wrong_password)));
        // A wrong PIN vibrates for 500 ms.
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(View.GONE, view.findViewById(R.id.tv_forgot_password).getVisibility());
        pin(view, "1111");
        // Forgot password stays hidden after one wrong try and appears after the second; the
        // service stays up.
        assertEquals("second wrong try", View.VISIBLE, view.findViewById(R.id.tv_forgot_password).getVisibility());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void relockTimeoutZeroLocksEachTimeAndNAfterNSecondsAway() {
        AppCheckService check = checker();
        // Showing LOCKED and then OTHER makes LOCKED leave the front once, so the next arrival is
        // a return.
        front(LOCKED);
        tick(check);
        front(OTHER);
        tick(check);
        started();
        front(LOCKED);
        tick(check);
        // With no timeout set, the returning app is covered again at once.
        assertEquals("0 locks every time", List.of("LockViewService"), started());
        // The 30-second timeout is set before unlocking, so it governs this unlock.
        AppPrefs.setLockTimeout(app, 30);
        cover();
        pin(overlay(), "1234");
        front(OTHER);
        tick(check);
        // Ten seconds, plus the one-second steps inside front, stays under 30, so no cover
        // follows.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        front(LOCKED);
        tick(check);
        assertEquals("back within 30 s", List.of(), started());
        front(OTHER);
        tick(check);
        // Thirty-one seconds away exceeds the timeout, so the next arrival is covered.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        front(LOCKED);
        tick(check);
        assertEquals("back after 30 s", List.of("LockViewService"), started());
    }

    @Test
    public void relockTimeoutMinusOneLocksAgainOnlyAfterScreenOff() {
        // A timeout of -1 keeps an unlocked app open no matter how long it was away, until the
        // screen turns off.
        AppPrefs.setLockTimeout(app, -1);
        BaseApplication.getInstance().registerScreenStateReceiver();
        AppCheckService check = checker();
        // After both the application and the service have started, exactly one ScreenStateReceiver
        // may be registered.
        long receivers = shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver instanceof ScreenStateReceiver).count();
        assertEquals("registered once", 1, receivers);
        front(LOCKED);
        tick(check);
        started();
        cover();
        pin(overlay(), "1234");
        front(OTHER);
        tick(check);
        // An hour away still starts no cover under -1.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        front(LOCKED);
        tick(check);
        assertEquals("unlocked until the screen goes off", List.of(), started());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        front(LOCKED);
        tick(check);
        assertEquals(List.of("LockViewService"), started());
    }

    // The PIN is never entered here: LOCKED comes up, its cover takes the front, Home is pressed
    // and the launcher follows.
    @Test
    public void anAppLeftAtItsCoverWithoutThePinIsCoveredAgainWithinTheRelockTime() {
        AppPrefs.setLockTimeout(app, 30);
        AppCheckService check = checker();
        front(LOCKED);
        tick(check);
        front(app.getPackageName(), LockAppActivity.class.getName());
        tick(check);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        front("com.android.launcher3");
        tick(check);
        started();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        front(LOCKED);
        tick(check);
        // Five seconds later LOCKED is covered again, although 30 seconds have not passed, because
        // it was never unlocked.
        assertEquals(List.of("LockViewService"), started());
    }

    @Test
    public void afterScreenOffIsChosenAppsAskUntilUnlockedThenStayOpenUntilTheScreenGoesOff() {
        ShadowEnvironment.addExternalDir("sdcard");
        // Puts VaultAppUtils' stored click time far in the past before the settings row is
        // clicked.
        ReflectionHelpers.setStaticField(VaultAppUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.ll_lock_timeout).performClick();
        idle(0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // Picks list position 5, the entry this test treats as the after-screen-off choice; the
        // positive button saves it.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        dialog.getButton(MaterialDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        System.out.println(AppStartTest.screen(settings.get()));
        settings.pause().stop().destroy();
        idle(1000);
        // The app's own home screen asks for the PIN; the PIN is entered.
        assertTrue("the app asks", appAsksForPin(true));
        // The second opening must then stay open.
        assertFalse("then stays open", appAsksForPin(true));
        Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
        app.sendBroadcast(screenOff);
        idle(0);
        // After a screen-off broadcast it asks again; the PIN is not entered this time.
        assertTrue("and asks again after screen off", appAsksForPin(false));
        AppCheckService check = checker();
        started();
        front(LOCKED);
        tick(check);
        // The same choice then governs other apps through the check service.
        assertEquals("another app asks", List.of("LockViewService"), started());
        cover();
        pin(overlay(), "1234");
        front(OTHER);
        tick(check);
        front(LOCKED);
        tick(check);
        assertEquals("then stays open", List.of(), started());
        app.sendBroadcast(screenOff);
        idle(0);
        front(LOCKED);
        tick(check);
        assertEquals("and asks again after screen off", List.of("LockViewService"), started());
    }

    @Test
    public void lockingTheRecentAppsRowCoversRecents() {
        ShadowEnvironment.addExternalDir("sdcard");
        // Registers OTHER with a MAIN/LAUNCHER filter so the package manager reports it as a
        // launchable app.
        ComponentName notes = new ComponentName(OTHER, OTHER + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        AppCheckService check = checker();
        MainLockAppsActivity home = Robolectric.buildActivity(MainLockAppsActivity.class).setup().get();
        idle(0);
        // Taps the lock icon of the row titled with lbl_system_ui.
        lockIconOf(home.getWindow().getDecorView(), app.getString(R.string.lbl_system_ui)).performClick();
        idle(0);
        System.out.println(AppStartTest.screen(home));
        started();
        // A recentapps close-system-dialogs broadcast must now start the cover, which gets the
        // LockView overlay.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle(0);
        assertEquals(List.of("LockViewService"), started());
        cover();
        assertNotNull("recents gets the overlay", overlay());
    }

    @Test
    public void recentsPressesFarApartDoNotHoldBackALockAndHomeClosesIt() {
        AppCheckService check = checker();
        Intent recents = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps");
        // Two recents presses with 3 seconds between them must not stop a locked app from being
        // covered afterwards.
        app.sendBroadcast(recents);
        idle(3000);
        app.sendBroadcast(recents);
        idle(0);
        started();
        front(LOCKED);
        tick(check);
        assertEquals(List.of("LockViewService"), started());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(0);
        // A Home press afterwards clears the stored locked package to an empty string.
        assertEquals("", AppPrefs.getLockedPackage(app));
    }

    @Test
    public void keepAliveStartsProtectionOnlyWhenItIsOn() throws Exception {
        // Marks setup as done before the launcher start, which schedules the unique
        // RestartServiceWork job asserted below.
        AppPrefs.setSetupCompleted(app, true);
        AlarmManager alarms = AppStartTest.launch().getSystemService(AlarmManager.class);
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("RestartServiceWork").get(5, TimeUnit.SECONDS).size());
        // That work's first run, on WorkManager's own threads, ends before the starts are counted.
        ThreadPoolExecutor workThreads = (ThreadPoolExecutor) WorkManagerImpl.getInstance(app).getConfiguration().getExecutor();
        // Waits up to 250 x 20 ms = 5 seconds for WorkManager's executor to finish a task, so
        // services started by that run are not counted in the loop.
        for (int i = 0; i < 250 && workThreads.getCompletedTaskCount() == 0; i++) {
            idle(0);
            Thread.sleep(20);
        }
        // Runs every keep-alive trigger twice: with lock on each one must start AppCheckService,
        // and with lock off none may.
        for (boolean on : new boolean[]{true, false}) {
            AppPrefs.setAppLockEnabled(app, on);
            List<String> expected = on ? List.of("AppCheckService") : List.of();
            started();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            assertEquals("boot", expected, started());
            // Fires the alarm found pending on the AlarmManager by sending its PendingIntent.
            shadowOf(alarms).peekNextScheduledAlarm().operation.send();
            assertEquals("15-minute alarm", expected, started());
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertEquals("connectivity", expected, started());
            // Builds worker parameters by hand so doWork runs synchronously on this thread.
            WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null);
            new RestartServiceWork(app, params).doWork();
            assertEquals("worker", expected, started());
        }
        // The repeating alarm's interval is 15 minutes, 900000 ms.
        assertEquals(15 * 60000L, shadowOf(alarms).peekNextScheduledAlarm().interval);
    }

    @Test
    public void newAppIsOfferedForLockingAndARemovedAppLeavesTheList() {
        VaultAppUtils.refreshInstallReceiver(app);
        // Calling refreshInstallReceiver must leave exactly one NewAppInstalledReceiver
        // registered.
        long receivers = shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver instanceof NewAppInstalledReceiver).count();
        assertEquals("registered once", 1, receivers);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + OTHER)));
        idle(0);
        Intent ask = null;
        // Keeps the last AskLockNewAppService start caused by the install broadcast.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) if (i.getComponent().getClassName().endsWith("AskLockNewAppService")) ask = i;
        assertNotNull(ask);
        Robolectric.buildService(AskLockNewAppService.class, ask).create().startCommand(0, 1);
        // The prompt is taken as the newest window the service added.
        View dialog = windows().get(windows().size() - 1);
        dialog.findViewById(R.id.btn_lock).performClick();
        // Lock appends OTHER after the already locked package.
        assertEquals(List.of(LOCKED, OTHER), AppPrefs.getLockedApps(app));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + LOCKED)));
        idle(0);
        // Removing LOCKED from the device drops it from the locked list.
        assertEquals(List.of(OTHER), AppPrefs.getLockedApps(app));
    }

    /** Opens LOCKED's lock screen with a fingerprint enrolled; its fingerprint row shows. */
    LockAppActivity fingerprintLockScreen(ShadowFingerprintManager finger) {
        // The lock screen shows the fingerprint row only with the setting on, hardware present and
        // at least one fingerprint enrolled; all three are set here.
        AppPrefs.setFingerprintEnabled(app, true);
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        AppPrefs.setLockPackage(app, LOCKED);
        LockAppActivity.start(app);
        LockAppActivity activity = lockScreen();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_use_fingerprint).getVisibility());
        return activity;
    }

    @Test
    public void fingerprintUnlocksOnlyOnAMatch() {
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        LockAppActivity activity = fingerprintLockScreen(finger);
        // A non-matching finger shows a message and leaves the lock screen open; a match finishes
        // it.
        finger.authenticationFails();
        idle(0);
        assertTrue(toasted(app.getString(R.string.msg_fingerprint_does_not_match)));
        assertFalse(activity.isFinishing());
        finger.authenticationSucceeds();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintThatKeepsFailingFallsBackToThePin() {
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        LockAppActivity activity = fingerprintLockScreen(finger);
        // Six rounds of five failures, 600 ms apart (30 failures in all), must end with the
        // fingerprint row hidden so only the PIN remains.
        for (int round = 0; round < 6; round++) {
            for (int i = 0; i < 5; i++) finger.authenticationFails();
            idle(600);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.ll_use_fingerprint).getVisibility());
    }

    /** A front camera whose shutter hands back a real JPEG, as a device camera does. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Holds the bytes to return from a shot; it is static and set by the test before the lock
         * screen is opened.
         */
        static byte[] jpeg;
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback callback) {
            // Hands the bytes straight to the JPEG callback, with the shadowed Camera, as if the
            // shutter had fired.
            callback.onPictureTaken(jpeg, real);
        }
    }

    /** A front camera, with camera and storage permissions granted. */
    void frontCameraAndStorageGranted() {
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = JpegCamera.class)
    public void intruderIsPhotographedAtTheSetNumberOfWrongTries() throws Exception {
        frontCameraAndStorageGranted();
        File shot = File.createTempFile("shot", ".jpg");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a 4x2 bitmap, 4 wide and 2 high, as a JPEG.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        Files.write(shot.toPath(), out.toByteArray());
        ExifInterface exif = new ExifInterface(shot.getPath());
        // EXIF orientation 6 means the image must be turned 90 degrees clockwise to be upright, so
        // a saved upright photo measures 2 wide and 4 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        JpegCamera.jpeg = Files.readAllBytes(shot.toPath());
        AppPrefs.setIntruderCaptureEnabled(app, true);
        // With the threshold at 2, the first wrong PIN takes no photo and the second takes exactly
        // one.
        AppPrefs.setWrongTimeValue(app, 2);
        AppPrefs.setLockPackage(app, LOCKED);
        LockAppActivity.start(app);
        LockAppActivity activity = lockScreen();
        View root = activity.getWindow().getDecorView();
        pin(root, "0000");
        assertEquals(List.of(), IntruderCapture.getIntruderPhotoPaths(app));
        pin(root, "0000");
        List<String> photos = IntruderCapture.getIntruderPhotoPaths(app);
        assertEquals(1, photos.size());
        byte[] saved = Files.readAllBytes(new File(photos.get(0)).toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals("turned upright", Arrays.asList(2, 4), Arrays.asList(photo.getWidth(), photo.getHeight()));
        MainLockAppsActivity home = Robolectric.buildActivity(MainLockAppsActivity.class).setup().get();
        idle(0);
        // The home screen then shows the intruder warning icon.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_intruder_warning).getVisibility());
    }

    /** A front camera that fails to shoot, as a busy device camera does. */
    @Implements(Camera.class)
    public static class FailingCamera extends ShadowCamera {
        /**
         * Records the shadow asked to shoot, so the test can check after the exception that it was
         * released.
         */
        static FailingCamera last;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback callback) {
            last = this;
            throw new RuntimeException("takePicture failed");
        }
    }

    @Test
    @Config(shadows = FailingCamera.class)
    public void aFailedIntruderShotReleasesTheCamera() {
        frontCameraAndStorageGranted();
        // Cleared because the static field survives between tests.
        FailingCamera.last = null;
        AppPrefs.setIntruderCaptureEnabled(app, true);
        // One wrong try is enough to trigger the shot.
        AppPrefs.setWrongTimeValue(app, 1);
        AppPrefs.setLockPackage(app, LOCKED);
        LockAppActivity.start(app);
        pin(lockScreen().getWindow().getDecorView(), "0000");
        assertNotNull("the camera was asked to shoot", FailingCamera.last);
        assertTrue(FailingCamera.last.isReleased());
    }

    @Test
    public void preventUninstallAsksForDeviceAdminLocksSettingsAndStoreAndTurnsOff() {
        ReflectionHelpers.setStaticField(VaultAppUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle(0);
        settings.findViewById(R.id.ll_prevent_uninstall).performClick();
        idle(0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(MaterialDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(AppPrefs.getLockedApps(app).containsAll(List.of("com.android.settings", "com.android.vending")));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(MaterialDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        // Simulates the user granting admin: the admin is marked active, its enabled broadcast is
        // delivered and the activity receives RESULT_OK.
        shadowOf(dpm).setActiveAdmin(admin);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, null);
        idle(0);
        assertTrue(AppPrefs.isPreventUninstallEnabled(app));
        assertTrue(((CompoundButton) settings.findViewById(R.id.switch_prevent_uninstall)).isChecked());
        // Moves the clock on a second before the same row is clicked again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        settings.findViewById(R.id.ll_prevent_uninstall).performClick();
        idle(0);
        assertFalse(AppPrefs.isPreventUninstallEnabled(app));
        // Turning the option off clears the setting and removes the device admin.
        assertFalse(dpm.isAdminActive(admin));
    }
}
