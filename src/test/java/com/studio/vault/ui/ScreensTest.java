/*
 * Drives the app's screens at two screen sizes as a user would, checking layout rather than stored
 * state. It checks that rows carry visible text, that taps sent through the window reach the
 * intended view, that toolbars sit at the top with a title and back icon, and that the keypad
 * keeps its keys in rows inside its padding. home() starts the app and passes first-run setup, and
 * drawer() then opens the navigation drawer. tap() always goes through onScreen(), so a covered,
 * clipped or zero-height view fails before any touch is sent. Each started screen is built from
 * the intent that next() takes off the queue.
 */
package com.studio.vault.ui;

import static com.studio.vault.ui.FirstRunTest.app;
import static com.studio.vault.ui.FirstRunTest.drain;
import static com.studio.vault.ui.FirstRunTest.name;
import static com.studio.vault.ui.FirstRunTest.next;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.solrivex.mobile.view.passcode.PasscodeView;
import com.storevn.applock.R;
import com.studio.vault.AppStartTest;
import com.studio.vault.ui.clear_data.ClearDataAndCacheActivity;
import com.studio.vault.ui.forgot_pass.ForgotPasswordActivity;
import com.studio.vault.ui.lock_apps.LockAppsActivity;
import com.studio.vault.ui.main.MainLockAppsActivity;
import com.studio.vault.ui.mask_app.SybeTroActivity;
import com.studio.vault.ui.private_notification.PrivateNotificationActivity;
import com.studio.vault.ui.settings.SettingsActivity;
import com.studio.vault.ui.setup.SetupActivity;
import com.studio.vault.ui.themes.ThemesActivity;
import com.studio.vault.ui.unlock.UnlockAppActivity;
import com.studio.vault.ui.vault.recycle_bin.RecycleBinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import adapter.PasscodeAdapter;
import app.lock.password.PasswordStore;
import app.notify.LabeledValue;
import common.CollectionUtils;
import prefs.AppPrefs;

/** The screens show their rows with words and take taps, on a 411x891 dp phone and on a 320x470 dp one. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Each sized test sets one of these with RuntimeEnvironment.setQualifiers before building its
     * activities, then repeats its whole path for the other.
     */
    static final String[] SIZES = {"w411dp-h891dp", "w320dp-h470dp"};

    @Before
    public void setUp() {
        // Registers an external storage directory before each test, so screens that read shared
        // storage find one present.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /**
     * Drains pending main-looper work so the dump shows settled views, then prints the
     * width/height qualifier and the screen dump from AppStartTest.screen. The regex keeps only
     * the wNNNdp-hNNNdp part followed by a space, e.g. a qualifier string containing w320dp-h470dp
     * prints as "w320dp-h470dp "; a string without such a part is printed whole.
     */
    static void print(Activity a) {
        ShadowLooper.idleMainLooper();
        System.out.println(RuntimeEnvironment.getQualifiers().replaceAll(".*(w\\d+dp-h\\d+dp).*", "$1 ") + AppStartTest.screen(a));
    }

    /**
     * Returns the first non-empty text found depth-first: the view's own text if it is a TextView
     * with text, otherwise the first shown child whose subtree yields text. Hidden children are
     * skipped, so a row whose only label is GONE yields the empty string and fails onScreen.
     */
    static String word(View v) {
        if (v instanceof TextView && ((TextView) v).length() > 0) return ((TextView) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            if (child.isShown() && !word(child).isEmpty()) return word(child);
        }
        return "";
    }

    /** Scrolls v into view as a finger would, then checks that all of it is on screen and that it has a word. */
    static View onScreen(View v) {
        // Asks the scrolling ancestors to bring the whole view into view at once (true skips
        // animation), so a row below the fold on the short screen is scrolled to before it is
        // measured.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        Rect seen = new Rect();
        // The resource entry name labels the assertion failures; getResourceEntryName throws for a
        // view without a valid id.
        String id = v.getResources().getResourceEntryName(v.getId());
        // The part left visible after clipping by parents must be exactly the view's full height,
        // so a row cut by the screen edge fails as well as a hidden or collapsed one; only height
        // is compared, not width.
        assertTrue(id, v.isShown() && v.getHeight() > 0 && v.getGlobalVisibleRect(seen) && seen.height() == v.getHeight());
        assertFalse(id, word(v).isEmpty());
        return v;
    }

    /** Taps the middle of the view through the window: a view that is hidden, covered or 0 px high gets nothing. */
    static void tap(Activity a, int id) {
        View v = onScreen(a.findViewById(id));
        int[] at = new int[2];
        // Window coordinates are used because the events go to the decor view, which routes them
        // down by position; a view lying under another one never receives them.
        v.getLocationInWindow(at);
        // Moves uptime one second forward so that successive taps are a second apart and are not
        // taken as one repeated tap by time-based click checks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        // DOWN then UP at the same point with the same down time t form a single click on the view
        // under the centre point.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            a.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        }
        // Runs whatever the click posted, such as an activity start or a dialog, before the caller
        // checks for it.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the app as the launcher does; on the first start the new user passes the welcome and the setup. */
    static MainLockAppsActivity home() throws Exception {
        Activity start = AppStartTest.launch();
        // When the welcome view is not shown, home goes straight to building the main screen.
        if (start.findViewById(R.id.welcome_view).isShown()) {
            start.findViewById(R.id.btn_next).performClick();
            // Builds setup from the intent the welcome button started, as next() returns it, so
            // the screen gets the same extras a real start would pass.
            SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, next()).setup().get();
            print(setup);
            setup.finishSetup();
        }
        // The main screen is likewise built from the next queued start, the one issued by the
        // launch or by finishSetup.
        MainLockAppsActivity home = Robolectric.buildActivity(MainLockAppsActivity.class, next()).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Opens the navigation drawer from the start edge without animation, then idles the looper so
     * its rows are laid out and shown before they are checked or tapped.
     */
    static void drawer(Activity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
    }

    /** A toolbar at the top of the page, with a title and a back button. */
    static void toolbarOnTop(View page) {
        // Compares only vertical window positions: the toolbar's top must equal the page's top, so
        // any view above it inside the page fails. The failure message is the title, which tells
        // pages apart.
        Toolbar bar = page.findViewById(R.id.toolbar);
        int[] barAt = new int[2], pageAt = new int[2];
        bar.getLocationInWindow(barAt);
        page.getLocationInWindow(pageAt);
        assertTrue(String.valueOf(bar.getTitle()), bar.isShown() && barAt[1] == pageAt[1] && bar.getTitle() != null && bar.getTitle().length() > 0
                && bar.getNavigationIcon() != null);
    }

    @Test
    public void drawerAndSettingsRowsShowTheirWordsAndOpenTheirPages() throws Exception {
        for (String size : SIZES) {
            RuntimeEnvironment.setQualifiers(size);
            MainLockAppsActivity home = home();
            drain();
            drawer(home);
            print(home);
            // The test-config row must fit fully on screen with its label once the drawer is open,
            // at both sizes.
            onScreen(home.findViewById(R.id.ll_test_config));
            tap(home, R.id.ll_nav_settings);
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next()).setup().get();
            print(settings);
            // The toolbar is checked against the parent of the full-screen fragment container, the
            // page that holds both.
            View root = settings.findViewById(R.id.fragment_container_full);
            toolbarOnTop((View) root.getParent());
            ViewGroup list = settings.findViewById(R.id.ll_settings);
            // Every shown row with a click listener must scroll fully into view and carry text;
            // rows without a listener are not checked.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).isShown() && list.getChildAt(i).hasOnClickListeners()) onScreen(list.getChildAt(i));
            }
            // Each entry pairs a settings row id with what tapping it must produce: a class-name
            // suffix or an intent action for a started screen, or null for a dialog that must be
            // showing. E.g. the change-password row must start an activity whose name ends with
            // ThemesActivity.
            Object[][] rows = {
                    {R.id.ll_update_vip, "UpdateVipActivity"}, {R.id.ll_change_password, "ThemesActivity"},
                    {R.id.ll_ignore_battery_optimize, "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"},
                    {R.id.ll_lock_timeout, null}, {R.id.ll_private_folder_rules, null}, {R.id.ll_language, null},
            };
            for (Object[] row : rows) {
                tap(settings, (Integer) row[0]);
                if (row[1] == null) {
                    assertTrue(ShadowDialog.getLatestDialog().isShowing());
                    ShadowDialog.getLatestDialog().dismiss();
                } else {
                    Intent started = next();
                    // A row passes if the started component name ends with the expected text or
                    // the intent's action equals it, so one column holds both class names and
                    // actions.
                    assertTrue(name(started), name(started).endsWith((String) row[1]) || row[1].equals(started.getAction()));
                }
            }
            // Height left under the toolbar: the full container's height minus the toolbar height.
            // The security-question and intruder-selfie fragments must each fill exactly this.
            int belowToolbar = root.getHeight() - settings.findViewById(R.id.toolbar).getHeight();
            tap(settings, R.id.ll_change_security_question);
            assertEquals(belowToolbar, settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView().getHeight());
            // Returns from the security-question fragment before the next settings row is tapped.
            settings.onBackPressed();
            tap(settings, R.id.ll_intruder_selfie);
            print(settings);
            assertEquals(belowToolbar, settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView().getHeight());
            tap(settings, R.id.ll_on_off_intruder_selfie);
            // The on/off row opens a dialog; dismissing it leaves the intruder screen in place for
            // the manager row.
            ShadowDialog.getLatestDialog().dismiss();
            tap(settings, R.id.ll_intruder_manager);
            print(settings);
            // The photo manager opens in the full container, so it must be as tall as the whole
            // page and carry its own toolbar at its top.
            View photos = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container_full).requireView();
            assertEquals(((View) root.getParent()).getHeight(), photos.getHeight());
            toolbarOnTop(photos);
        }
    }

    @Test
    public void lockScreenShowsItsKeysLinksAndFingerprintRowsOverItsBackground() throws Exception {
        // A stored PIN makes the app open on the lock screen; a device with fingerprint hardware
        // and one enrolled print is set up so the fingerprint row can appear.
        PasswordStore.setPinPassword(app(), CollectionUtils.hash("1234"));
        ShadowFingerprintManager finger = Shadow.extract(app().getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        for (String size : SIZES) {
            RuntimeEnvironment.setQualifiers(size);
            // Fingerprint is off for the first half of each pass, so the keypad is the unlock
            // method shown.
            AppPrefs.setFingerprintEnabled(app(), false);
            home();
            Intent unlock = next();
            // With a PIN set, starting the app must lead to the unlock screen rather than the main
            // one.
            assertEquals(UnlockAppActivity.class.getName(), name(unlock));
            UnlockAppActivity lock = Robolectric.buildActivity(UnlockAppActivity.class, unlock).setup().get();
            // Enters two PINs that do not match the stored one, so the layout is checked in the
            // state after failed tries.
            FirstRunTest.pin(lock, "1111");
            FirstRunTest.pin(lock, "2222");
            print(lock);
            // The background image must be exactly as tall as the lock view, at both sizes.
            assertEquals(lock.findViewById(R.id.lock_view).getHeight(), lock.findViewById(R.id.iv_background_unlock).getHeight());
            onScreen(lock.findViewById(R.id.passcode_view));
            tap(lock, R.id.tv_forgot_password);
            assertEquals(ForgotPasswordActivity.class.getName(), name(next()));

            // With fingerprint on, the same unlock intent builds a fresh screen that must show the
            // fingerprint row; the switch-method row must bring back the keypad.
            AppPrefs.setFingerprintEnabled(app(), true);
            lock = Robolectric.buildActivity(UnlockAppActivity.class, unlock).setup().get();
            print(lock);
            onScreen(lock.findViewById(R.id.ll_use_fingerprint));
            tap(lock, R.id.ll_change_authenticate_type);
            assertTrue(lock.findViewById(R.id.passcode_view).isShown());
        }
    }

    @Test
    public void keypadWithPaddingAndAFixedHeightKeepsEveryKeyInItsRowInsideThePadding() {
        // A keypad built in code with a fixed 400 px height and 8 px padding on each side; it is
        // first laid out with its own keys, and its width is kept to compare after the adapter
        // changes.
        PasscodeView keypad = new PasscodeView(app(), null);
        keypad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 400));
        keypad.setPadding(8, 8, 8, 8);
        keysInRows(keypad);
        int width = keypad.getWidth();
        // Ten new keys, the first of them GONE, laid out again in the same bounds.
        keypad.setAdapter(new PasscodeAdapter(List.of(new LabeledValue("1", 0), new LabeledValue("2", 0), new LabeledValue("3", 0),
                new LabeledValue("4", 0), new LabeledValue("5", 0), new LabeledValue("6", 0), new LabeledValue("7", 0),
                new LabeledValue("8", 0), new LabeledValue("9", 0), new LabeledValue("0", 0))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView key = new TextView(parent.getContext());
                // Each key asks for at least 72 dp square, converted to pixels by density; e.g. at
                // density 2 that is 144 px, so a row of three wants 432 px of the 600 px allowed.
                int size = (int) (72 * parent.getResources().getDisplayMetrics().density);
                key.setMinimumWidth(size);
                key.setMinimumHeight(size);
                key.setText(getItem(position).getLabel());
                // Hiding key 0 leaves keys 1 and 2 as the only shown members of row 0 by index /
                // 3, so a GONE key must not push the others out of their row.
                key.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                return key;
            }
        });
        // One child per adapter item, the GONE one included.
        assertEquals(10, keypad.getChildCount());
        keysInRows(keypad);
        // The new keys must not change the width the keypad takes within the same bounds.
        assertEquals(width, keypad.getWidth());
    }

    /** Measures the keypad once in at most 600x400, lays it out, and checks that each shown key lies inside the padding, in the row of its group of three. */
    static void keysInRows(PasscodeView keypad) {
        // Width may be anything up to 600 px, while height is exactly 400, matching the layout
        // params the test set.
        keypad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        keypad.layout(0, 0, keypad.getMeasuredWidth(), keypad.getMeasuredHeight());
        // Both start at -1 so the first shown key always opens a new row, since any laid-out top
        // is at least the top padding.
        int row = -1;
        int rowTop = -1;
        for (int i = 0; i < keypad.getChildCount(); i++) {
            View key = keypad.getChildAt(i);
            // GONE keys are skipped but still count in the index / 3 row number.
            if (key.getVisibility() == View.GONE) continue;
            String where = "key " + i + " at " + key.getLeft() + "," + key.getTop() + "-" + key.getRight() + "," + key.getBottom()
                    + " in " + keypad.getWidth() + "x" + keypad.getHeight();
            assertTrue(where, key.getWidth() > 0 && key.getHeight() > 0
                    && key.getLeft() >= keypad.getPaddingLeft() && key.getRight() <= keypad.getWidth() - keypad.getPaddingRight()
                    && key.getTop() >= keypad.getPaddingTop() && key.getBottom() <= keypad.getHeight() - keypad.getPaddingBottom());
            // Keys with the same index / 3 must share one top, and a new group must start strictly
            // lower; e.g. keys 3, 4 and 5 form row 1, all need the same top, and that top must
            // exceed row 0's.
            if (i / 3 == row) {
                assertEquals(where, rowTop, key.getTop());
            } else {
                assertTrue(where, key.getTop() > rowTop);
                row = i / 3;
                rowTop = key.getTop();
            }
        }
    }

    @Test
    public void otherPagesHaveTheirToolbarOnTopWithATitleAndABackButton() throws Exception {
        for (String size : SIZES) {
            RuntimeEnvironment.setQualifiers(size);
            for (Class<? extends Activity> type : List.of(ClearDataAndCacheActivity.class, ForgotPasswordActivity.class,
                    LockAppsActivity.class, SybeTroActivity.class, PrivateNotificationActivity.class, RecycleBinActivity.class, ThemesActivity.class)) {
                // Each of these screens is started directly with no intent, and the check runs
                // against the content root, so the toolbar must be at its top in window terms.
                Activity page = Robolectric.buildActivity(type).setup().get();
                print(page);
                toolbarOnTop(page.findViewById(android.R.id.content));
            }
            // These two drawer rows show a fragment in android.R.id.content instead of starting a
            // screen, so home is rebuilt for each row and the fragment's view is checked.
            for (int row : new int[]{R.id.ll_faqs, R.id.ll_test_config}) {
                MainLockAppsActivity home = home();
                drawer(home);
                tap(home, row);
                print(home);
                toolbarOnTop(home.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView());
            }
        }
    }
}
