/*
 * Drives the first-run flow under Robolectric: the start screen, the multi-page setup wizard, and
 * the hand-off to the home screen, checking what each step saves in preferences. The static
 * helpers (looper idling, reading started intents, view search, keypad taps, dialog buttons, fake
 * launcher apps, permission state) are shared with HomeLockTest through static imports. setUp
 * routes RxJava io and main-thread work to a trampoline so it finishes inline, and computation
 * work to a TestScheduler that the test advances by hand; tearDown resets both plugins.
 * Robolectric only records started activities, so tests read each intent from the application
 * shadow and build the next activity themselves.
 */
package com.studio.vault.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solrivex.mobile.view.passcode.PasscodeView;
import com.storevn.applock.R;
import com.studio.vault.AppStartTest;
import com.studio.vault.services.vault.MediaVaultTest;
import com.studio.vault.ui.main.MainLockAppsActivity;
import com.studio.vault.ui.setup.SetupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.data.AppListManager;
import app.lock.VaultStorage;
import app.lock.password.PasswordStore;
import app.lock2.LockType;
import app.setup.SetupPrefs;
import common.CollectionUtils;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import prefs.AppPrefs;

/** The welcome screen, the setup wizard and the route to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Returns the Robolectric application that every helper uses for strings, preferences and
     * shadows.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
    /**
     * Virtual clock for RxJava computation work; its time moves only when a test calls
     * advanceTimeBy, as the app-search step does with 400 ms.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // Registers a fake external storage directory before any activity is built, so code that
        // reads external storage finds one.
        ShadowEnvironment.addExternalDir("sdcard");
        // The trampoline runs each task immediately on the calling thread, so io and main-thread
        // work is done before the next test line.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Computation work goes to the test clock instead, so timed operators fire only when the
        // test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Restores the default scheduler handlers; otherwise the trampoline and test clock would
        // stay installed for later tests in the same JVM.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * Runs main-looper tasks due within the next ms milliseconds, advancing Robolectric's clock so
     * posted and delayed UI work executes.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Removes and returns the oldest intent passed to startActivity, or null when none is left;
     * each call consumes one.
     */
    static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Empties the started-activity queue so later next() calls see only intents fired after this
     * point.
     */
    static void drain() {
        while (next() != null) { }
    }

    /**
     * Builds a label for assertions: the target class name for an explicit intent, otherwise
     * String.valueOf, which gives "null" for a null intent and toString for an implicit one.
     */
    static String name(Intent intent) {
        return intent == null || intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getClassName();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search from root for the first view of the given type that is shown; views that
     * are not shown are skipped even when their type matches. Returns null if none is found.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the digits on the keypad that is on screen. */
    public static void pin(Activity a, String digits) {
        // Idles 600 ms of looper time first so delayed work that sets up the keypad has run before
        // keys are tapped.
        idle(600);
        PasscodeView keypad = find(a.getWindow().getDecorView(), PasscodeView.class);
        // For each digit, every keypad child whose label view's text equals that digit is clicked;
        // children without that label view are skipped. A digit with no matching key taps nothing,
        // and a missing keypad throws a NullPointerException.
        for (char d : digits.toCharArray()) {
            for (int i = 0; i < keypad.getChildCount(); i++) {
                TextView label = keypad.getChildAt(i).findViewById(R.id.passcode_key_label);
                if (label != null && label.getText().toString().equals(String.valueOf(d))) {
                    keypad.getChildAt(i).performClick();
                }
            }
        }
    }

    /**
     * Reads the message text of the most recently shown dialog; fails if no dialog has been shown.
     */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks a DialogInterface.BUTTON_* button of the latest dialog, which must be an androidx
     * AlertDialog, then idles so work posted by the click runs.
     */
    static void clickDialog(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(10);
    }

    /**
     * Registers a fake launcher activity named pkg plus ".Main" with the given label, so
     * package-manager queries for MAIN/LAUNCHER intents return it.
     */
    static void launcherApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /**
     * Sets the two permissions the wizard checks: overlay drawing through ShadowSettings and
     * usage-stats access through this app's app-op mode, where false maps to MODE_IGNORED.
     */
    static void grant(boolean overlay, boolean usage) {
        ShadowSettings.setCanDrawOverlays(overlay);
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app().getApplicationInfo().uid, app().getPackageName(), usage ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    @Test
    public void freshInstallWelcomesThenSetupThenLaterStartsGoHome() throws Exception {
        // On a clean install the start screen greets with the untranslated app name in quotes.
        Activity start = AppStartTest.launch();
        assertEquals("Welcome to \"" + app().getString(R.string.app_name_not_translate) + "\"", text(start, R.id.tv_welcome));
        TextView policy = start.findViewById(R.id.tv_agree_privacy_policy);
        assertTrue(policy.getText().toString().endsWith(app().getString(R.string.lbl_privacy_policy)));
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
        // The first clickable span of the policy line fires a view intent; consuming it here
        // leaves the setup launch as the next recorded intent.
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        start.findViewById(R.id.btn_next).performClick();
        Intent setupIntent = next();
        assertEquals(SetupActivity.class.getName(), name(setupIntent));

        // The wizard is built from the recorded intent because Robolectric does not start it.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, setupIntent).setup().get();
        idle(10);
        // Prints what AppStartTest.screen returns, for debugging; it asserts nothing.
        System.out.println(AppStartTest.screen(setup));
        MediaVaultTest.shown(setup, R.id.step_view, R.id.view_pager, R.id.tv_setup_description);
        assertFalse(setup.findViewById(R.id.ll_progress).isShown());
        // Calling finishSetup directly skips the pages: the progress row appears, home is started
        // and setup is marked complete.
        setup.finishSetup();
        assertTrue(setup.findViewById(R.id.ll_progress).isShown());
        assertEquals(MainLockAppsActivity.class.getName(), name(next()));
        assertTrue(AppPrefs.isSetupCompleted(app()));

        // A second launch with setup complete goes straight to home and keeps the welcome view
        // hidden.
        Activity again = AppStartTest.launch();
        assertEquals(MainLockAppsActivity.class.getName(), name(next()));
        assertFalse(again.findViewById(R.id.welcome_view).isShown());
    }

    @Test
    public void setupWizardStoresLockQuestionAndAppsThenOpensHome() {
        // Uses the second screen-size qualifier from MediaVaultTest.SIZES.
        RuntimeEnvironment.setQualifiers(MediaVaultTest.SIZES[1]);
        // Both permissions start denied so the permission page first offers "allow".
        grant(false, false);
        launcherApp("com.android.vending", "Play Store");
        launcherApp("com.android.settings", "Settings");
        launcherApp("com.whatsapp", "WhatsApp");
        // Loads the app list after the three fake launcher apps exist, so the last page lists
        // exactly three entries.
        AppListManager.getInstance().load(null);
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
        SetupActivity a = controller.get();
        ViewPager pager = a.findViewById(R.id.view_pager);
        idle(10);

        // The first entry moves to confirmation; a mismatching one shows the mismatch message and
        // stays on page 0, and entering the first PIN again advances to page 1.
        pin(a, "1234");
        assertEquals(app().getString(R.string.lbl_confirm_password), text(a, R.id.tv_setup_description));
        pin(a, "1235");
        assertEquals(app().getString(R.string.msg_pass_do_not_match), text(a, R.id.tv_setup_description));
        assertEquals(0, pager.getCurrentItem());
        pin(a, "1234");
        assertEquals(1, pager.getCurrentItem());

        Button save = a.findViewById(R.id.btn_save);
        EditText answer = a.findViewById(R.id.et_answer);
        // An answer of only spaces leaves Save disabled; the later " Rex " ends up stored as
        // "Rex", as the final asserts show.
        answer.setText("   ");
        assertFalse(save.isEnabled());
        MediaVaultTest.shown(a, R.id.step_view, R.id.tv_choose_question, R.id.spinner_questions, R.id.et_answer);
        ((Spinner) a.findViewById(R.id.spinner_questions)).setSelection(2);
        answer.setText(" Rex ");
        save.performClick();
        // Confirming the dialog opened by Save moves to page 2.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, pager.getCurrentItem());

        Button overlay = a.findViewById(R.id.btn_grant_overlay_permission);
        Button usage = a.findViewById(R.id.btn_grant_usage_data_access_permission);
        assertEquals(app().getString(R.string.lbl_allow), overlay.getText().toString());
        grant(true, true);
        // Pause and resume make the page re-read the permissions granted just before; both buttons
        // then read "allowed" and the usage button is disabled.
        controller.pause().resume();
        assertEquals(app().getString(R.string.lbl_allowed), overlay.getText().toString());
        assertEquals(app().getString(R.string.lbl_allowed), usage.getText().toString());
        assertFalse(usage.isEnabled());
        a.findViewById(R.id.btn_next).performClick();
        assertEquals(3, pager.getCurrentItem());

        RecyclerView list = a.findViewById(R.id.rv_apps);
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) a.findViewById(R.id.et_search)).setText("whats");
        // Search results change only after the test clock moves, since that work runs on the
        // computation scheduler; 400 ms narrows three apps to one.
        clock.advanceTimeBy(400, TimeUnit.MILLISECONDS);
        assertEquals(1, list.getAdapter().getItemCount());
        // Idling lets the RecyclerView lay out the filtered row before its first child is clicked.
        idle(10);
        list.getChildAt(0).performClick();
        a.findViewById(R.id.btn_done).performClick();

        // Done opens home and saves PIN lock type, the hashed PIN, question index 2 with the
        // trimmed answer, the three registered packages in order, and lock enabled.
        assertEquals(MainLockAppsActivity.class.getName(), name(next()));
        assertEquals(LockType.PIN, AppPrefs.getLockType(app()));
        assertEquals(CollectionUtils.hash("1234"), PasswordStore.getPassword(app(), LockType.PIN));
        assertEquals(VaultStorage.formatKey(2, "Rex"), AppPrefs.getSecurityQuestion(app()));
        assertEquals(Arrays.asList("com.android.vending", "com.android.settings", "com.whatsapp"),
                AppPrefs.getLockedPackages(app()));
        assertTrue(AppPrefs.isLockEnabled(app()));
        assertTrue(AppPrefs.isSetupCompleted(app()));
    }

    @Test
    public void interruptedSetupResumesAndIgnoringOverlayLeavesTheLockOff() throws Exception {
        // Overlay denied, usage allowed, and saved step 3, so the launch resumes the wizard at its
        // last page.
        grant(false, true);
        SetupPrefs.setInitStep(app(), 3);
        Activity start = AppStartTest.launch();
        Intent resumed = next();
        assertEquals(SetupActivity.class.getName(), name(resumed));
        SetupActivity a = Robolectric.buildActivity(SetupActivity.class, resumed).setup().get();
        // Drops intents fired while building the wizard so the null check below sees only what
        // Done starts.
        drain();
        assertEquals(3, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(app().getString(R.string.action_next), text(a, R.id.btn_done));
        // Done with overlay missing starts nothing and asks for it; no activity is registered here
        // for the overlay settings intent, and accepting leads to the not-supported message, whose
        // button opens general settings.
        a.findViewById(R.id.btn_done).performClick();
        assertNull(next());
        assertEquals(app().getString(R.string.content_request_overlay_permission), dialogText());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.msg_error_device_not_support_overlay_permission), dialogText());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, next().getAction());
        a.findViewById(R.id.btn_done).performClick();
        assertEquals(app().getString(R.string.content_request_overlay_permission), dialogText());
        // The neutral button skips the permission: home opens, yet the lock stays off and no
        // packages are locked.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(MainLockAppsActivity.class.getName(), name(next()));
        assertFalse(AppPrefs.isLockEnabled(app()));
        assertTrue(AppPrefs.getLockedPackages(app()).isEmpty());
    }

    @Test
    public void afterRecreationTheLastPageStillAsksForUsageAccessOnReturnFromOverlaySettings() {
        // Both permissions denied, and unlike the test above an activity is registered for the
        // overlay settings intent so the wizard can open it.
        grant(false, false);
        SetupPrefs.setInitStep(app(), 3);
        ResolveInfo overlaySettings = new ResolveInfo();
        overlaySettings.activityInfo = new ActivityInfo();
        overlaySettings.activityInfo.packageName = "com.android.settings";
        overlaySettings.activityInfo.name = "com.android.settings.Overlay";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), overlaySettings);
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
        // Recreating checks that the last page and its return handling survive a configuration
        // change.
        controller.recreate();
        SetupActivity a = controller.get();
        idle(10);
        drain();
        a.findViewById(R.id.btn_done).performClick();
        assertEquals(app().getString(R.string.content_request_overlay_permission), dialogText());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
        grant(true, false);
        // Coming back from settings with overlay granted but usage still denied prompts for usage
        // access on resume.
        controller.pause().stop().restart().resume();
        idle(10);
        assertEquals(app().getString(R.string.msg_grant_usage_access_permission), dialogText());
    }
}
