/*
 * Exercises the screens and the lock once setup is done: drawer rows and home buttons, relock
 * after the app has been left, pattern and PIN unlock, and recovery through the security question.
 * setUp stores the hashed PIN 1234, marks setup complete and deletes the Paper record of unlocked
 * apps, so each test starts locked. Helpers from FirstRunTest read started intents and tap the
 * keypad, while draw sends pattern gestures. The Config instrumented packages have Robolectric
 * rewrite those classes, so its shadowed clock, moved by ShadowSystemClock.advanceBy, applies to
 * the lock timing code.
 */
package com.studio.vault.ui;

import static com.studio.vault.ui.FirstRunTest.app;
import static com.studio.vault.ui.FirstRunTest.dialogText;
import static com.studio.vault.ui.FirstRunTest.drain;
import static com.studio.vault.ui.FirstRunTest.find;
import static com.studio.vault.ui.FirstRunTest.idle;
import static com.studio.vault.ui.FirstRunTest.name;
import static com.studio.vault.ui.FirstRunTest.next;
import static com.studio.vault.ui.FirstRunTest.pin;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.storevn.applock.R;
import com.studio.vault.ui.forgot_pass.ForgotPasswordActivity;
import com.studio.vault.ui.lock_apps.LockAppsActivity;
import com.studio.vault.ui.main.MainActivity;
import com.studio.vault.ui.main.MainLockAppsActivity;
import com.studio.vault.ui.mask_app.SybeTroActivity;
import com.studio.vault.ui.private_notification.PrivateNotificationActivity;
import com.studio.vault.ui.settings.SettingsActivity;
import com.studio.vault.ui.setup.SetupActivity;
import com.studio.vault.ui.themes.ThemesActivity;
import com.studio.vault.ui.unlock.UnlockAppActivity;
import com.studio.vault.ui.update_vip.UpdateVipActivity;
import com.studio.vault.ui.vault.media.PrivateVaultMediaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.lock.AppLockGate;
import app.lock.VaultStorage;
import app.lock.password.PasswordStore;
import app.lock2.LockType;
import app.util2.AppUtil;
import common.CollectionUtils;
import io.paperdb.Paper;
import patternview.PatternGrid;
import prefs.AppPrefs;

/** The home screens, relock on return and forgot password. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.lock", "app.util2"})
public class HomeLockTest {

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("sdcard");
        PasswordStore.setPinPassword(app(), CollectionUtils.hash("1234"));
        AppPrefs.setSetupCompleted(app(), true);
        // Paper must be initialised before its book is used; deleting UNLOCKED_APPS removes unlock
        // state left by an earlier test.
        Paper.init(app());
        Paper.book().delete(AppPrefs.UNLOCKED_APPS);
    }

    // Reads the message of the latest toast, which must have a view with the standard message id.
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    // Idles 10 ms after the click so its posted work runs before the next assertion.
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(10);
    }

    /** Draws a pattern through the cells (row * 3 + column) of the grid on screen. */
    private static void draw(Activity a, int... cells) {
        idle(600);
        PatternGrid g = find(a.getWindow().getDecorView(), PatternGrid.class);
        // Each cell is a third of the padded content size; touches land at cell centres, so cell 5
        // (row 1, column 2) is at x = left padding + 2.5w, y = top padding + 1.5h.
        float w = (g.getWidth() - g.getPaddingLeft() - g.getPaddingRight()) / 3f;
        float h = (g.getHeight() - g.getPaddingTop() - g.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        // Runs cells.length + 1 times: DOWN on the first cell, MOVE for each later one, then UP at
        // the last cell because the index is clamped; times step 1 ms from t. For 0, 3, 6 this
        // sends DOWN 0, MOVE 3, MOVE 6, UP 6. An empty array throws.
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            g.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    g.getPaddingLeft() + (c % 3 + .5f) * w, g.getPaddingTop() + (c / 3 + .5f) * h, 0));
        }
    }

    // Builds an unlock screen and takes it through create, start and resume.
    private static ActivityController<UnlockAppActivity> unlockScreen(Intent intent) {
        return Robolectric.buildActivity(UnlockAppActivity.class, intent).setup();
    }

    @Test
    public void drawerRowsOpenTheirScreensAndBackAsksToExit() {
        MainLockAppsActivity a = Robolectric.buildActivity(MainLockAppsActivity.class).setup().get();
        idle(10);
        // Drops intents from building home so each row's click is the only one queued.
        drain();
        androidx.drawerlayout.widget.DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation just for the screen dump, then closed; the rows
        // are clicked directly.
        drawer.openDrawer(android.view.Gravity.START, false);
        System.out.println(com.studio.vault.AppStartTest.screen(a));
        drawer.closeDrawer(android.view.Gravity.START, false);
        String market = "market://details?id=com.storevn.applock";
        // Pairs each drawer row with its expected target: a class name for explicit intents, the
        // store URL for rate and more apps, or else the intent action.
        Object[][] rows = {
                {R.id.ll_nav_private_photo, PrivateVaultMediaActivity.class.getName()},
                {R.id.ll_nav_private_video, PrivateVaultMediaActivity.class.getName()},
                {R.id.ll_nav_private_notification, PrivateNotificationActivity.class.getName()},
                {R.id.ll_nav_themes, ThemesActivity.class.getName()},
                {R.id.ll_mask_app_icon, SybeTroActivity.class.getName()},
                {R.id.ll_nav_settings, SettingsActivity.class.getName()},
                {R.id.ll_nav_privacy_policy, Intent.ACTION_VIEW},
                {R.id.ll_nav_report_problem, Intent.ACTION_SENDTO},
                {R.id.ll_nav_rate_app, market},
                {R.id.ll_nav_more_apps, market},
                {R.id.ll_nav_share_app, Intent.ACTION_SEND},
        };
        for (Object[] row : rows) {
            click(a, (Integer) row[0]);
            Intent i = next();
            // Chooser intents are unwrapped so the check sees the intent inside.
            Intent inner = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
            // Label order: component class, then the store URL when the data matches it, otherwise
            // the action.
            String got = inner.getComponent() != null ? inner.getComponent().getClassName()
                    : market.equals(inner.getDataString()) ? market : inner.getAction();
            // The row's resource entry name is the failure message, so a mismatch names the row.
            assertEquals(a.getResources().getResourceEntryName((Integer) row[0]), row[1], got);
        }
        // The recycle bin row starts nothing itself; it shows a dialog whose upgrade row opens the
        // upgrade screen.
        click(a, R.id.ll_nav_recycle_bin);
        assertNull(next());
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_update_vip).performClick();
        assertEquals(UpdateVipActivity.class.getName(), name(next()));
        click(a, R.id.ll_faqs);
        // FAQ is a fragment in the content root; popping it returns back handling to the home
        // screen.
        assertEquals("FaqFragment", a.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass().getSimpleName());
        a.getSupportFragmentManager().popBackStackImmediate();

        // With the rate count at 2, the first back press shows the rate dialog; after dismissing
        // it, the next shows a dialog with a never-show-again box, and its positive button
        // finishes home once 200 ms of posted work has run.
        AppPrefs.setRateScreenCount(app(), 2);
        a.onBackPressed();
        assertEquals(app().getString(R.string.lbl_rate_app_content), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        a.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cb_never_show_again));
        FirstRunTest.clickDialog(Dialog.BUTTON_POSITIVE);
        idle(200);
        assertTrue(a.isFinishing());
    }

    @Test
    public void otherHomeButtonsOpenTheirScreens() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10);
        drain();
        // Each pair is a home button and the activity class it must start.
        Object[][] buttons = {
                {R.id.btn_lock_apps, LockAppsActivity.class}, {R.id.btn_private_photo, PrivateVaultMediaActivity.class},
                {R.id.btn_private_video, PrivateVaultMediaActivity.class}, {R.id.btn_themes, ThemesActivity.class},
                {R.id.btn_settings, SettingsActivity.class}, {R.id.fr_notification_count, PrivateNotificationActivity.class},
        };
        for (Object[] b : buttons) {
            click(a, (Integer) b[0]);
            assertEquals(((Class<?>) b[1]).getName(), name(next()));
        }
    }

    @Test
    public void returningAfterTheRelockTimeAsksForThePinAgain() {
        // What Android does at process start: androidx.startup attaches ProcessLifecycleOwner.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.storevn.applock.androidx-startup");
        // Relock timeout of 30 seconds.
        AppPrefs.setLockTimeout(app(), 30);
        // Building home while locked starts the unlock screen first.
        ActivityController<MainLockAppsActivity> home = Robolectric.buildActivity(MainLockAppsActivity.class).setup();
        idle(10);
        Intent unlock = next();
        assertEquals(UnlockAppActivity.class.getName(), name(unlock));
        drain();
        ActivityController<UnlockAppActivity> uc = unlockScreen(unlock);
        // The error view starts hidden; a wrong PIN shows a toast and keeps the screen open, and
        // the right one finishes it.
        assertFalse(uc.get().findViewById(R.id.tv_error).isShown());
        pin(uc.get(), "1111");
        idle(10);
        assertEquals(app().getString(R.string.msg_wrong_password), toast());
        assertFalse(uc.get().isFinishing());
        pin(uc.get(), "1234");
        assertTrue(uc.get().isFinishing());
        // Destroying the unlock screen leaves home's restarts as the only lifecycle changes.
        uc.pause().stop().destroy();

        home.pause().stop();
        // The 1 s idle lets the process lifecycle's delayed stop event run; 10 s is under the 30 s
        // timeout, so returning starts nothing.
        idle(1000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        home.restart().resume();
        idle(10);
        Intent none = next();
        assertNull(name(none), none);
        home.pause().stop();
        idle(1000);
        // 31 s exceeds the 30 s timeout, so resuming asks for the PIN again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        home.restart().resume();
        idle(10);
        assertEquals(UnlockAppActivity.class.getName(), name(next()));
    }

    @Test
    public void patternChosenInSetupUnlocksAndAWrongOneIsRefused() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // Switches to pattern lock: 0-1-2-5 is set, a different confirmation shows the mismatch
        // message, and a matching one saves pattern lock and moves to page 1.
        click(setup, R.id.ll_change_lock_type);
        draw(setup, 0, 1, 2, 5);
        draw(setup, 0, 1, 2, 4);
        assertEquals(app().getString(R.string.msg_pattern_do_not_match),
                ((TextView) setup.findViewById(R.id.tv_setup_description)).getText().toString());
        draw(setup, 0, 1, 2, 5);
        assertEquals(LockType.PATTERN, AppPrefs.getLockType(app()));
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) setup.findViewById(R.id.view_pager)).getCurrentItem());

        UnlockAppActivity u = unlockScreen(null).get();
        // A three-cell pattern is refused with the wrong-password toast; the saved one finishes
        // the screen.
        draw(u, 0, 3, 6);
        idle(10);
        assertEquals(app().getString(R.string.msg_wrong_password), toast());
        assertFalse(u.isFinishing());
        draw(u, 0, 1, 2, 5);
        assertTrue(u.isFinishing());
    }

    @Test
    public void forgotPasswordWithTheRightAnswerSetsANewPin() {
        // Stores question index 1 with answer "Rex".
        AppPrefs.setSecurityQuestion(app(), VaultStorage.formatKey(1, "Rex"));
        ActivityController<UnlockAppActivity> uc = unlockScreen(null);
        UnlockAppActivity u = uc.get();
        View link = u.findViewById(R.id.tv_forgot_password);
        // One wrong PIN leaves the forgot link hidden; it appears after the second.
        pin(u, "1111");
        assertFalse(link.isShown());
        pin(u, "2222");
        assertTrue(link.isShown());
        link.performClick();
        // Stopping the unlock screen mirrors it going to the background while recovery is open.
        uc.pause().stop();
        Intent forgot = next();
        assertEquals(ForgotPasswordActivity.class.getName(), name(forgot));

        ForgotPasswordActivity f = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
        View reset = f.findViewById(R.id.btn_save);
        // Reset starts disabled; a wrong answer shows the mismatch dialog and adds no fragment to
        // the container.
        assertFalse(reset.isEnabled());
        ((Spinner) f.findViewById(R.id.spinner_questions)).setSelection(1);
        ((EditText) f.findViewById(R.id.et_answer)).setText("Max");
        reset.performClick();
        assertEquals(app().getString(R.string.msg_security_question_do_not_match), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(f.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        ((EditText) f.findViewById(R.id.et_answer)).setText(" Rex ");
        reset.performClick();
        idle(10);
        pin(f, "5555");
        pin(f, "5555");
        idle(10);
        assertEquals(CollectionUtils.hash("5555"), PasswordStore.getPassword(app(), LockType.PIN));
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());

        // Delivers that result to the unlock screen; after resuming, the link is hidden again and
        // the new PIN unlocks.
        shadowOf(u).receiveResult(forgot, Activity.RESULT_OK, null);
        uc.restart().resume();
        assertFalse(link.isShown());
        pin(u, "5555");
        assertTrue(u.isFinishing());
    }

    @Test
    public void relockTimeoutZeroAlwaysLocksNWaitsAndMinusOneWaitsForScreenOff() {
        String pkg = "com.storevn.applock";
        // Calls the gate directly: before any timeout is set, a just-unlocked package does not
        // stay unlocked.
        AppUtil.saveLastTimeUnlockedApp(pkg);
        assertFalse(AppLockGate.staysUnlocked(app(), pkg, ""));
        // With 30 s it stays unlocked for the same package only, until 30 s have passed.
        AppPrefs.setLockTimeout(app(), 30);
        assertTrue(AppLockGate.staysUnlocked(app(), pkg, ""));
        assertFalse(AppLockGate.staysUnlocked(app(), "com.other", ""));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        assertFalse(AppLockGate.staysUnlocked(app(), pkg, ""));
        // With -1 the result follows the unlocked-until-screen-off flag.
        AppPrefs.setLockTimeout(app(), -1);
        AppPrefs.setUnlockedUntilScreenOff(app(), true);
        assertTrue(AppLockGate.staysUnlocked(app(), pkg, ""));
        AppPrefs.setUnlockedUntilScreenOff(app(), false);
        assertFalse(AppLockGate.staysUnlocked(app(), pkg, ""));
    }
}
