/*
 * Drives the themes, mask-icon and upgrade screens under Robolectric, using SettingsTest's
 * lifecycle and its static view helpers. Each test opens an activity, moves it forward with clicks
 * and main-looper idles, then checks what ended up in AppPrefs, PasswordStore, VaultStorage, the
 * PackageManager or the adapters. pinTab pages the ViewPager to tab 1 and returns that tab's list,
 * enter types a PIN on the keypad, and await polls for work that finishes off the main thread.
 * Setup and teardown go through a SettingsTest instance, so whatever that class prepares and
 * clears around its tests also applies here.
 */
package com.studio.vault.ui.settings;

import static com.studio.vault.ui.settings.SettingsTest.click;
import static com.studio.vault.ui.settings.SettingsTest.dialog;
import static com.studio.vault.ui.settings.SettingsTest.find;
import static com.studio.vault.ui.settings.SettingsTest.open;
import static com.studio.vault.ui.settings.SettingsTest.press;
import static com.studio.vault.ui.settings.SettingsTest.row;
import static com.studio.vault.ui.settings.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solrivex.mobile.view.passcode.PasscodeView;
import com.storevn.applock.R;
import com.studio.vault.AppStartTest;
import com.studio.vault.services.vault.MediaVaultTest;
import com.studio.vault.ui.mask_app.SybeTroActivity;
import com.studio.vault.ui.startup.StartupActivity;
import com.studio.vault.ui.themes.ThemesActivity;
import com.studio.vault.ui.update_vip.UpdateVipActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.lock.VaultStorage;
import app.lock.password.PasswordStore;
import app.lock2.LockType;
import app.sybetro.MaskAppIcon;
import app.sybetro.SybeTroManager;
import app.theme.CropFragment;
import app.theme.TabPagerAdapter;
import common.CollectionUtils;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept only so its setUp and tearDown can run around each test of this class.
     */
    private final SettingsTest settings = new SettingsTest();

    @Before
    public void setUp() throws Exception {
        settings.setUp();
    }

    @After
    public void tearDown() {
        settings.tearDown();
    }

    /**
     * Finds the PasscodeView inside the given setup view and clicks one keypad child per character
     * of pin.
     */
    private static void enter(View setup, String pin) {
        PasscodeView keypad = find(setup, PasscodeView.class);
        for (char digit : pin.toCharArray()) {
            // Keypad children run 1 to 9 at indexes 0 to 8, with 0 at index 10; for example '4'
            // clicks child 3 and '0' clicks child 10, and index 9 is never clicked.
            keypad.getChildAt(digit == '0' ? 10 : digit - '1').performClick();
        }
        // Advances the main looper 600 ms so callbacks posted with a delay after the last digit
        // run before the caller asserts.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** The stand-in cropper works on its own threads: lets them and the main looper run. */
    private static void await(BooleanSupplier done) {
        // The deadline is ten seconds ahead on the monotonic nanoTime clock, and the assertion in
        // the loop fails the test once it passes while done is still false.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Yielding gives other threads a turn, and idling then delivers whatever they posted
            // to the main thread, so done can become true.
            Thread.yield();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The adapter's fragment for tab 1 has a view only after the pager has moved there and the
     * looper has idled, which is why requireView is called last.
     */
    private static RecyclerView pinTab(ThemesActivity themes) {
        ViewPager pager = themes.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        return ((TabPagerAdapter) pager.getAdapter()).getItem(1).requireView().findViewById(R.id.rv_themes);
    }

    @Test
    public void aNewPinWithItsBackgroundIsSavedOnlyWhenEnteredTwiceAlike() {
        // Storage permission is granted before the activity opens, so the screen starts with it
        // already in place.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ThemesActivity themes = open(ThemesActivity.class).get();
        RecyclerView backgrounds = pinTab(themes);
        int count = backgrounds.getAdapter().getItemCount();
        // A gone progress bar shows the list has loaded before its count is read and a row is
        // tapped.
        assertEquals(View.GONE, ((View) backgrounds.getParent()).findViewById(R.id.progress_bar).getVisibility());
        // Tapping the preview of the second-to-last row opens the PIN setup fragment in
        // fragment_container.
        click(row(backgrounds, count - 2).findViewById(R.id.iv_background_unlock));
        View setup = themes.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();

        enter(setup, "1234");
        // After the first four digits the screen switches to asking for confirmation.
        assertEquals(themes.getString(R.string.lbl_confirm_password), text(themes, R.id.tv_setup_description));
        // A confirmation that differs from the first entry stores nothing: the background is still
        // resource_bg1 and no PIN is saved.
        enter(setup, "5678");
        assertEquals("resource_bg1", AppPrefs.getBackground(app));
        assertTrue(PasswordStore.getPassword(app, LockType.PIN).isEmpty());
        // A confirmation equal to the first entry saves the PIN lock type, the chosen background
        // and the hash of the PIN.
        enter(setup, "1234");
        assertEquals(LockType.PIN, AppPrefs.getLockType(app));
        assertEquals("resource_bg2", AppPrefs.getBackground(app));
        assertEquals(CollectionUtils.hash("1234"), PasswordStore.getPassword(app, LockType.PIN));
        // Once the PIN is saved, the setup fragment has been removed from the container.
        assertEquals(null, themes.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void aBackgroundFromTheGalleryIsCroppedSavedAndCanBeDeletedButTheDefaultsStay() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // A 40 by 30 PNG written under the app's external files folder serves as the image the
        // gallery returns.
        File picked = new File(app.getExternalFilesDir(null), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThemesActivity themes = open(ThemesActivity.class).get();
        RecyclerView backgrounds = pinTab(themes);
        int count = backgrounds.getAdapter().getItemCount();
        // Row 0 is the gallery tile; tapping it starts an activity for result, which the next
        // lines answer with the PNG's Uri.
        click(row(backgrounds, 0));
        Intent pick = SettingsTest.lastStartedForResult(themes);
        shadowOf(themes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();
        // The picked image opens in a CropFragment added over android.R.id.content.
        Fragment crop = themes.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(crop instanceof CropFragment);
        // The cropper loads the image off the main thread, so the test waits until its ImageView
        // has a drawable.
        await(() -> find(crop.requireView().findViewById(R.id.cropImageView), ImageView.class).getDrawable() != null);
        System.out.println(AppStartTest.screen(themes));
        MediaVaultTest.shown(crop.requireView(), R.id.toolbar, R.id.iv_rotate, R.id.iv_done);
        click(crop.requireView().findViewById(R.id.iv_done));
        // Tapping done saves the crop, and the wait lasts until the list has one more row than
        // before.
        await(() -> backgrounds.getAdapter().getItemCount() == count + 1);
        assertTrue(themes.getSupportFragmentManager().findFragmentById(android.R.id.content) == null);

        String saved = VaultStorage.listVaultFiles().get(0);
        // The saved file is made the current background, so deleting it must reset the background.
        AppPrefs.setBackground(app, saved);
        click(themes, R.id.iv_delete);
        // The delete button is tried first with no row tapped; then row 1, the newly saved image,
        // is tapped and deletion is confirmed in the dialog.
        click(row(backgrounds, 1).findViewById(R.id.iv_background_unlock));
        click(themes, R.id.iv_delete);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(count, backgrounds.getAdapter().getItemCount());
        assertTrue(!new File(saved).exists() && VaultStorage.listVaultFiles().size() == count - 4);
        // Deleting the image that was the current background switches the background back to
        // resource_bg1.
        assertEquals("resource_bg1", AppPrefs.getBackground(app));
    }

    @Test
    public void aMaskIconReplacesTheLauncherEntryAndTheAppStillStarts() throws Exception {
        PackageManager pm = app.getPackageManager();
        // getActivityInfo throws NameNotFoundException for an unknown component, so this loop
        // fails the test if any mask's activity alias is missing from the package, even a disabled
        // one.
        for (MaskAppIcon mask : SybeTroManager.instance.getMaskIcons(app)) {
            pm.getActivityInfo(new ComponentName(app, mask.getActivityAlias()), PackageManager.MATCH_DISABLED_COMPONENTS);
        }
        SybeTroActivity<?> masks = open(SybeTroActivity.class).get();
        RecyclerView list = masks.findViewById(R.id.rv_items);
        // The mask screen lists seven entries.
        assertEquals(7, list.getAdapter().getItemCount());
        // Row 3 selects the mask whose alias is CalculatorAlias, which done then enables.
        click(row(list, 3));
        click(masks, R.id.iv_done);
        ComponentName calculator = new ComponentName(app, "com.studio.vault.CalculatorAlias");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(calculator));
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        assertEquals(calculator, launch.getComponent());
        // The launch intent now names the alias, and the alias's targetActivity is started with
        // that intent to show the app still opens at StartupActivity.
        String target = pm.resolveActivity(launch, 0).activityInfo.targetActivity;
        Activity started = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), launch).setup().get();
        assertTrue(started instanceof StartupActivity);

        // Selecting row 0 and pressing done again disables the alias, so the launcher entry goes
        // back to StartupActivity itself.
        click(row(list, 0));
        click(masks, R.id.iv_done);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(calculator));
        assertEquals(StartupActivity.class.getName(), pm.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
    }

    @Test
    public void backgroundTilesAndMaskIconsShowTheirWordsAndIconsOnBothScreenSizes() {
        // Each qualifier string in MediaVaultTest.SIZES is applied before the screens are opened,
        // so every layout check runs once per screen size.
        for (String size : MediaVaultTest.SIZES) {
            RuntimeEnvironment.setQualifiers(size);
            ThemesActivity themes = open(ThemesActivity.class).get();
            RecyclerView pins = pinTab(themes);
            System.out.println(AppStartTest.screen(themes));
            // The first tile of the PIN tab is the gallery tile; its label must read
            // action_select_image and have a real height.
            TextView gallery = find(pins.getChildAt(0), TextView.class);
            assertEquals(app.getString(R.string.action_select_image), gallery.getText().toString());
            assertTrue(gallery.isShown() && gallery.getHeight() > 0);
            // The second tile must show its background preview, app icon, passcode row and
            // selected mark.
            MediaVaultTest.shown(pins.getChildAt(1), R.id.iv_background_unlock, R.id.iv_app_icon, R.id.ll_pass_code, R.id.iv_selected);
            ((ViewPager) themes.findViewById(R.id.viewpager)).setCurrentItem(0);
            ShadowLooper.idleMainLooper();
            // Tab 0 is read by hand after paging back, and its tiles show only the preview and the
            // app icon.
            RecyclerView patterns = ((TabPagerAdapter) ((ViewPager) themes.findViewById(R.id.viewpager)).getAdapter()).getItem(0).requireView().findViewById(R.id.rv_themes);
            MediaVaultTest.shown(patterns.getChildAt(1), R.id.iv_background_unlock, R.id.iv_app_icon);

            // On the mask screen, the first row must show the mask icon, the selected mark and the
            // name.
            SybeTroActivity<?> masks = open(SybeTroActivity.class).get();
            System.out.println(AppStartTest.screen(masks));
            MediaVaultTest.shown(((RecyclerView) masks.findViewById(R.id.rv_items)).getChildAt(0), R.id.iv_mask_icon, R.id.iv_selected, R.id.tv_name);
        }
    }

    @Test
    public void theFaqListsTheQuestionsAndEachExpandsToItsAnswer() {
        UpdateVipActivity vip = open(UpdateVipActivity.class).get();
        // The FAQ opens as a fragment over android.R.id.content, and its list is read from there.
        click(vip, R.id.iv_faq);
        RecyclerView faq = vip.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView().findViewById(R.id.rvFAQ);
        // Thirteen questions are listed while all are collapsed.
        assertEquals(13, faq.getAdapter().getItemCount());
        assertEquals(vip.getString(R.string.faq_question_1), ((TextView) row(faq, 0).findViewById(R.id.tv_question)).getText().toString());
        // Expanding question 0 inserts its answer as a new row right below it, so the count rises
        // from 13 to 14.
        click(row(faq, 0));
        assertEquals(14, faq.getAdapter().getItemCount());
        String answer = ((TextView) row(faq, 1).findViewById(R.id.tv_answer)).getText().toString();
        assertTrue(answer, answer.startsWith(vip.getString(R.string.faq_answer_1_1)));
        // The toolbar button expands every question, giving 13 questions plus 13 answers, or 26
        // rows.
        click(vip, R.id.iv_toolbar_expand);
        assertEquals(26, faq.getAdapter().getItemCount());
        // Pressing the same button again collapses everything back to the 13 questions.
        click(vip, R.id.iv_toolbar_expand);
        assertEquals(13, faq.getAdapter().getItemCount());
    }
}
