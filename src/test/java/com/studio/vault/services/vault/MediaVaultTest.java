/*
 * Robolectric tests for the media vault, run through its screens and services. MediaProvider is
 * registered under the "media" authority, so MediaStore queries return the files that media()
 * writes and records. hide() starts LockMediaService and runs the started service on the test
 * thread. openVault(), preview() and actOnFirstItem() drive the gallery, preview and action
 * buttons, and the tests then check files on disk, vault rows, the recycle bin, toasts and
 * dialogs. setUp resets singletons, static fields, databases and vault folders that would
 * otherwise carry over between tests. io work runs on the trampoline, except in the copy-mode
 * test, which restores real schedulers and polls with await().
 */
package com.studio.vault.services.vault;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.storevn.applock.R;
import com.studio.vault.AppStartTest;
import com.studio.vault.BaseApplication;
import com.studio.vault.data.models.MediaVault;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.blankj.utilcode.util.CacheMemoryUtils;
import com.blankj.utilcode.util.FileUtils;
import com.studio.vault.data.models.MediaObj;
import com.studio.vault.data.models.RecycleBinFile;
import com.studio.vault.ui.media.ChooseMediaActivity;
import com.studio.vault.ui.vault.ConfirmDeleteOriginalFilesActivity;
import com.studio.vault.ui.player.MediaPlayerView;
import com.studio.vault.ui.preview.PreviewVaultFileActivity;
import com.studio.vault.ui.vault.media.PrivateVaultMediaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.billing.BillingManager;
import app.files.FileItem;
import app.files.FolderItem;
import app.billing.UserManager;
import app.lock.VaultImporter;
import app.recyclebin2.RecycleBinDatabase;
import app.util2.VaultAppUtils;
import app.vault.VaultUtils;
import app.vault.PrivateFolderManager;
import data.AppDataManager;
import io.reactivex.plugins.RxJavaPlugins;
import prefs.AppPrefs;
import io.reactivex.schedulers.Schedulers;
import jalnozo.VaultDatabase;

@RunWith(RobolectricTestRunner.class)
public class MediaVaultTest {
    private Application app;

    /** The MediaStore rows the app reads: one DATA column, images or video by the uri's path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each entry pairs a collection uri with a file uri. The list is static because the test
         * and the registered provider instance share it, and setUp clears it.
         */
        static final List<Uri[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // Projection, selection and order are ignored; the query returns one DATA path for
            // each row inserted under exactly this uri, so an image inserted under the Images uri
            // never shows up in a Video query.
            for (Uri[] row : rows) if (row[0].equals(uri)) cursor.addRow(new Object[]{row[1].getPath()});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The stored path becomes a file uri; the collection uri itself is returned, with no
            // row id appended.
            rows.add(new Uri[]{uri, Uri.fromFile(new File(values.getAsString(MediaStore.MediaColumns.DATA)))});
            return uri;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants both all-files access and the read/write storage permissions, so the app's
        // storage checks pass whichever one it asks for.
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.addExternalDir("emulated");
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        MediaProvider.rows.clear();
        // Registered under MediaStore's authority, so the content resolver sends MediaStore uris
        // to this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The app's singletons, its double-tap guard and its vault folder (paths fixed at class load) outlive a test.
        setStatic(UserManager.class, "instance", null);
        setStatic(BillingManager.class, "instance", null);
        setStatic(VaultAppUtils.class, "lastClickTime", 0L);
        // Drops the products and purchases added through the test billing client, such as the
        // purchase the delete test makes.
        BillingClient.clearTestData();
        // Both vault roots are removed with their parent folders, so files hidden by an earlier
        // test can't appear in albums or in a rebuild.
        FileUtils.delete(new File(PrivateFolderManager.INSTANCE.getVaultRoot()).getParentFile());
        FileUtils.delete(new File(VaultImporter.vaultRootPath).getParentFile());
        // FileProvider caches its path strategy for each authority; clearing the map makes the
        // next share rebuild it from this test's directories.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        // Clearing both database singletons means the next lookup opens fresh stores.
        VaultDatabase.setInstance(null);
        RecycleBinDatabase.setInstance(null);
        AppDataManager.getInstance().getVaultRepository(app);
        AppDataManager.getInstance().clear();
        // Runs the application's unlock step once every store above has been reset.
        BaseApplication.getInstance().onUnlocked();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // Thumbnails still loading on Glide's threads would post into the next test's main looper.
        Glide.tearDown();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Reflection reaches private static fields; passing null to set() writes the static field,
        // not an instance field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private File media(String path, boolean video) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // The content is "bytes of " plus the path, so sizes are predictable: "bytes of
        // DCIM/Trip/a.jpg" is 24 bytes, which the info test checks.
        Files.write(file.toPath(), ("bytes of " + path).getBytes());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // The flag picks the Video or Images collection, which keeps the two vault types apart in
        // MediaProvider.
        app.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static <T extends Service> T run(Class<T> type, Intent intent) {
        // Fails at once if the next started service isn't the one expected, instead of running the
        // wrong class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // create() then startCommand(flags 0, startId 1) runs onStartCommand on the test thread;
        // the looper is then idled so posted results land.
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    private static View item(Activity activity, int list, int index) {
        RecyclerView rv = activity.findViewById(list);
        // Without a measure and a layout the RecyclerView has no child views, so getChildAt would
        // return null; 1000x2000 px leaves room for the first few rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.getChildAt(index);
    }

    /**
     * Type 0 holds images and type 1 holds videos, the way these tests use openVault().
     */
    private List<MediaVault> vault(int type) {
        return AppDataManager.getInstance().getVaultRepository(app).getVaultsByType(type);
    }

    private void hide(File... files) {
        List<MediaObj> items = new ArrayList<>();
        // Only the .mp4 suffix marks a file as video.
        for (File f : files) items.add(new MediaObj(f.getName(), f.getPath(), f.getName().endsWith(".mp4")));
        // Robolectric only records the start request, so run() picks it up as the next started
        // service.
        LockMediaService.startLockMedia(app, items);
        run(LockMediaService.class, shadowOf(app).getNextStartedService());
    }

    private PrivateVaultMediaActivity openVault(int type) {
        return open(PrivateVaultMediaActivity.class, new Intent(app, PrivateVaultMediaActivity.class).putExtra("EXTRA_MEDIA_TYPE", type));
    }

    /** Opens the vault's first album and taps its first item: the preview screen it starts. */
    private PreviewVaultFileActivity preview(int type) {
        // The first tap on the first row's avatar opens that album; the second tap, on the first
        // item's media view, starts the preview, which is then built from the recorded intent.
        PrivateVaultMediaActivity vault = openVault(type);
        item(vault, R.id.rv_vault, 0).findViewById(R.id.iv_avatar).performClick();
        ShadowLooper.idleMainLooper();
        item(vault, R.id.rv_vault, 0).findViewById(R.id.iv_media).performClick();
        return open(PreviewVaultFileActivity.class, shadowOf(vault).getNextStartedActivity());
    }

    /** In an album of the vault: long-press its first item, tap the action and confirm the dialog. */
    private PrivateVaultMediaActivity actOnFirstItem(int action) {
        // Works in the image vault only. The first item is long-pressed before the action button
        // is tapped, and the confirmation dialog's positive button is pressed at the end.
        PrivateVaultMediaActivity vault = openVault(0);
        item(vault, R.id.rv_vault, 0).findViewById(R.id.iv_avatar).performClick();
        ShadowLooper.idleMainLooper();
        item(vault, R.id.rv_vault, 0).findViewById(R.id.iv_media).performLongClick();
        vault.findViewById(action).performClick();
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(MaterialDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return vault;
    }

    /** Polls the main looper while the service's own threads work (its copy mode waits on real time). */
    private static void await(BooleanSupplier done) throws Exception {
        // Gives up after 1000 tries of 10 ms each, about ten seconds of real time, idling the main
        // looper each round so the service's results can be delivered.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Copy mode: hides the file and answers the originals prompt with the button (null: Cancel in the notification). */
    private void copyAndAnswer(File file, DialogAction answer) throws Exception {
        // The file is always queued as an image, whatever its name.
        LockMediaService.startLockMedia(app, List.of(new MediaObj(file.getName(), file.getPath(), false)));
        LockMediaService service = run(LockMediaService.class, shadowOf(app).getNextStartedService());
        Intent[] ask = new Intent[1];
        // The lambda can't assign a local variable, so the started intent is kept in a one-element
        // array.
        await(() -> (ask[0] = shadowOf(app).getNextStartedActivity()) != null);
        open(ConfirmDeleteOriginalFilesActivity.class, ask[0]);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The prompt must report one copied file out of one.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("1 of 1 files were copied"));
        if (answer != null) {
            dialog.getButton(answer == DialogAction.POSITIVE ? MaterialDialog.BUTTON_POSITIVE : MaterialDialog.BUTTON_NEGATIVE).performClick();
        } else {
            // A null answer is sent as the explicit cancel broadcast to CancelTaskReceiver, the
            // way the notification's Cancel action would send it.
            app.sendBroadcast(new Intent("com.storevn.applock.CANCEL_LOCK_MEDIA").setClass(app, CancelTaskReceiver.class));
        }
        // The helper returns only once the service has stopped itself, so the next call starts a
        // fresh run.
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    private static String screen(Activity activity) {
        ShadowLooper.idleMainLooper();
        return AppStartTest.screen(activity);
    }

    /** Each view is on screen at a non-zero size, with its word (a text view) or its icon (an image view). */
    public static void shown(Object screen, int... ids) {
        // Accepts an Activity, searched from its decor view, or any view, such as one list row.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        for (int id : ids) {
            View v = root.findViewById(id);
            String name = root.getResources().getResourceEntryName(id);
            assertTrue(name, v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
            // A text view must hold text and an image view a drawable; any other view passes on
            // size alone.
            assertTrue(name, v instanceof TextView ? ((TextView) v).length() > 0 : !(v instanceof ImageView) || ((ImageView) v).getDrawable() != null);
        }
    }

    /** Robolectric's default screen and a 411x891 dp phone. */
    public static final String[] SIZES = {"w320dp-h470dp", "w411dp-h891dp"};

    /** How far apart two colours are: the sum of their channel differences (0..765). */
    public static int apart(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** Grey level 0..1 of a colour. */
    static double grey(int color) {
        // The weights are the Rec. 709 luma coefficients: white gives 1.0, and pure red gives
        // about 0.21.
        return (0.2126 * Color.red(color) + 0.7152 * Color.green(color) + 0.0722 * Color.blue(color)) / 255;
    }

    @Test
    public void vaultGalleryAndPreviewShowTheirControlsOnBothScreenSizes() throws Exception {
        media("DCIM/Trip/a.jpg", false);
        for (String size : SIZES) {
            RuntimeEnvironment.setQualifiers(size);
            PrivateVaultMediaActivity vault = openVault(1);
            shown(vault, R.id.toolbar, R.id.tv_title, R.id.fab_add);
            vault.findViewById(R.id.fab_add).performClick();
            // The add button of the video vault opens a chooser for videos, and it has none to
            // list.
            ChooseMediaActivity videos = open(ChooseMediaActivity.class, shadowOf(vault).getNextStartedActivity());
            for (Activity empty : new Activity[]{vault, videos}) {
                String screen = screen(empty);
                System.out.println(screen);
                assertTrue(screen, screen.contains("\"" + app.getString(R.string.lbl_no_data) + "\""));
            }
            ChooseMediaActivity choose = open(ChooseMediaActivity.class, new Intent(app, ChooseMediaActivity.class).putExtra("EXTRA_MEDIA_TYPE", 0));
            RecyclerView folders = choose.findViewById(R.id.rv_gallery);
            folders.getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
            System.out.println(screen(choose));
            shown(choose, R.id.toolbar, R.id.iv_back_gallery, R.id.tv_gallery_folder, R.id.fab_done, R.id.tv_file_name);
            // A row must take less than half the list's height, so more than one row fits on
            // screen.
            assertTrue(folders.getChildAt(0).getHeight() < folders.getHeight() / 2);
        }
        hide(media("Movies/Clips/v.mp4", true));
        for (String size : SIZES) {
            RuntimeEnvironment.setQualifiers(size);
            PrivateVaultMediaActivity vault = openVault(1);
            RecyclerView albums = vault.findViewById(R.id.rv_vault);
            shown(albums.getChildAt(0), R.id.tv_folder_name, R.id.tv_image_count, R.id.iv_play);
            assertTrue(albums.getChildAt(0).getHeight() < albums.getHeight() / 2);
            PreviewVaultFileActivity preview = preview(1);
            String screen = screen(preview);
            System.out.println(screen);
            shown(preview, R.id.tv_current_time, R.id.tv_total_time, R.id.seek_bar_progress, R.id.iv_skip_previous, R.id.iv_fast_rewind,
                    R.id.iv_play, R.id.iv_fast_forward, R.id.iv_skip_next, R.id.iv_share, R.id.iv_unlock, R.id.iv_delete, R.id.iv_info);
            View bar = preview.findViewById(R.id.toolbar), actions = preview.findViewById(R.id.bottom_sheet_actions);
            TextView title = (TextView) ((ViewGroup) bar).getChildAt(1), time = preview.findViewById(R.id.tv_current_time);
            assertEquals("(1/1) v.mp4", title.getText().toString());
            // The bar's background must be more than half the grey scale lighter than the title
            // text; the same rule holds for the bottom actions and the time label on the next
            // line.
            assertTrue(grey(((ColorDrawable) bar.getBackground()).getColor()) - grey(title.getCurrentTextColor()) > 0.5);
            assertTrue(grey(((ColorDrawable) actions.getBackground()).getColor()) - grey(time.getCurrentTextColor()) > 0.5);
        }
    }

    @Test
    public void hideMovesChosenFolderIntoVaultAndRecordsIt() throws Exception {
        File photo = media("DCIM/Trip/beach.jpg", false);
        PrivateVaultMediaActivity vault = openVault(0);
        vault.findViewById(R.id.fab_add).performClick();
        ChooseMediaActivity choose = open(ChooseMediaActivity.class, shadowOf(vault).getNextStartedActivity());
        item(choose, R.id.rv_gallery, 0).performLongClick();
        choose.findViewById(R.id.fab_done).performClick();
        ShadowLooper.idleMainLooper();
        run(LockMediaService.class, shadowOf(app).getNextStartedService());

        assertFalse(photo.exists());
        List<MediaVault> rows = vault(0);
        assertEquals(1, rows.size());
        assertEquals(photo.getPath(), rows.get(0).getOriginalPath());
        assertTrue(rows.get(0).getPath().startsWith(VaultImporter.vaultRootPath));
        assertTrue(new File(rows.get(0).getPath()).exists());
        assertEquals(photo.getPath(), VaultDatabase.getOrCreate(app).getMediaObj(new File(rows.get(0).getPath())).getPath());
        assertEquals(Uri.fromFile(photo), shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction())).findFirst().get().getData());
    }

    @Test
    public void browseShowsEmptyStateThenAlbumsWithCountsAndAnAlbumsItems() throws Exception {
        PrivateVaultMediaActivity empty = openVault(0);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.fr_empty_data).getVisibility());
        hide(media("DCIM/Trip/a.jpg", false), media("DCIM/Trip/b.jpg", false), media("Pictures/Cats/c.jpg", false));
        PrivateVaultMediaActivity vault = openVault(0);
        String albums = screen(vault);
        assertTrue(albums, albums.contains("#tv_folder_name \"Trip\"") && albums.contains("\"(2)\"") && albums.contains("\"Cats\""));
        assertEquals(View.GONE, vault.findViewById(R.id.fr_empty_data).getVisibility());
        // Picks Trip's row by whether "Trip" appears before "Cats" in the screen dump, since album
        // order isn't fixed by this test.
        item(vault, R.id.rv_vault, albums.indexOf("Trip") < albums.indexOf("Cats") ? 0 : 1).findViewById(R.id.iv_avatar).performClick();
        String items = screen(vault);
        // The opened album shows only its own two items, not the Cats image.
        assertTrue(items, items.contains("\"a.jpg\"") && items.contains("\"b.jpg\"") && !items.contains("c.jpg"));
    }

    @Test
    public void previewPagesImagesAndPlaysVideo() throws Exception {
        hide(media("DCIM/Trip/a.jpg", false), media("DCIM/Trip/b.jpg", false));
        PreviewVaultFileActivity images = preview(0);
        assertTrue(screen(images).contains("(1/2) a.jpg"));
        ViewPager pager = images.findViewById(R.id.view_pager_image);
        // Paging to the second image changes the title counter from 1/2 to 2/2.
        pager.setCurrentItem(1);
        assertTrue(screen(images).contains("(2/2) b.jpg"));

        hide(media("Movies/Clips/v.mp4", true));
        PreviewVaultFileActivity video = preview(1);
        MediaPlayerView player = video.findViewById(R.id.media_player_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(vault(1).get(0).getPath(), player.getPath());
        // The prepared callback is fired by hand, and the player is expected to start playing from
        // it.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertTrue(player.isPlaying());
        // SystemClock.sleep moves Robolectric's clock on, so the next tap comes well after the
        // previous one.
        SystemClock.sleep(300);
        video.findViewById(R.id.iv_play).performClick();
        assertFalse(player.isPlaying());
        SeekBar bar = video.findViewById(R.id.seek_bar_progress);
        bar.setMax(10_000);
        bar.setProgress(4_000);
        // The test expects the player to seek to the raw progress value, so 4000 on a 10 000 bar
        // gives position 4000.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(4_000, player.getCurrentPosition());
    }

    @Test
    public void unhideMovesItemBackAndItLeavesTheVaultList() throws Exception {
        File photo = media("DCIM/Trip/a.jpg", false);
        // The bytes are read before hiding, so unhiding can be checked to restore the same content
        // at the same path.
        byte[] content = Files.readAllBytes(photo.toPath());
        hide(photo);
        String vaultPath = vault(0).get(0).getPath();
        PrivateVaultMediaActivity vault = actOnFirstItem(R.id.iv_unlock);
        run(UnlockMediaService.class, shadowOf(app).getNextStartedService());

        assertArrayEquals(content, Files.readAllBytes(photo.toPath()));
        assertFalse(new File(vaultPath).exists());
        assertTrue(vault(0).isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, vault.findViewById(R.id.fr_empty_data).getVisibility());
    }

    @Test
    public void deleteErasesForFreeUserAndMovesToRecycleBinForPremium() throws Exception {
        hide(media("DCIM/Trip/a.jpg", false));
        String erased = vault(0).get(0).getPath();
        actOnFirstItem(R.id.iv_delete);
        run(DeleteMediaService.class, shadowOf(app).getNextStartedService());
        assertFalse(new File(erased).exists());
        assertTrue(vault(0).isEmpty());
        assertTrue(RecycleBinDatabase.Companion.getInstance(app).getAllPaths().isEmpty());

        BillingClient.addTestProduct("subs_forever", BillingClient.ProductType.INAPP, "$4.99");
        BillingClient.addTestPurchase("subs_forever", BillingClient.ProductType.INAPP);
        // Purchases are queried, then the looper is idled so the callbacks reach the managers
        // before the next hide.
        BillingManager.Companion.getInstance(app).queryPurchasesWhenReady();
        ShadowLooper.idleMainLooper();
        File photo = media("DCIM/Trip/b.jpg", false);
        hide(photo);
        String binned = vault(0).get(0).getPath();
        actOnFirstItem(R.id.iv_delete);
        run(DeleteMediaService.class, shadowOf(app).getNextStartedService());
        assertFalse(new File(binned).exists());
        assertTrue(vault(0).isEmpty());
        RecycleBinFile inBin = RecycleBinDatabase.Companion.getInstance(app).getAllMappingData().values().iterator().next();
        assertEquals(photo.getPath(), inBin.getOriginalPath());
        assertTrue(new File(inBin.getPath()).exists());
    }

    @Test
    public void shareSendsACopyAndInfoShowsNameAndSize() throws Exception {
        hide(media("DCIM/Trip/a.jpg", false));
        PreviewVaultFileActivity preview = preview(0);
        preview.findViewById(R.id.iv_share).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.storevn.applock.provider/files/a.jpg", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("bytes of DCIM/Trip/a.jpg", new String(Files.readAllBytes(new File(app.getFilesDir(), "a.jpg").toPath())));
        assertFalse("the wait dialog is closed", ShadowDialog.getLatestDialog().isShowing());

        SystemClock.sleep(300);
        preview.findViewById(R.id.iv_info).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog info = (MaterialDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) info.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + " / "
                + ((TextView) info.findViewById(android.R.id.message)).getText();
        assertTrue(text, text.startsWith("a.jpg / ") && text.contains(": 24"));
    }

    @Test
    public void rebuildListsVaultFilesAgainAfterDatabaseIsLost() throws Exception {
        File a = media("DCIM/Trip/a.jpg", false), b = media("DCIM/Trip/b.jpg", false);
        hide(a, b);
        // Wiping the repository and the database singleton while the files stay in the vault, then
        // raising the rescan flag, makes opening the vault rebuild both rows in order a, b and
        // turn import off.
        AppDataManager.getInstance().clear();
        VaultDatabase.setInstance(null);
        AppPrefs.setNeedScanVault(app, true);
        PrivateVaultMediaActivity vault = openVault(0);
        String albums = screen(vault);
        assertTrue(albums, albums.contains("\"Trip\"") && albums.contains("\"(2)\""));
        List<MediaVault> rows = vault(0);
        assertEquals(a.getPath(), rows.get(0).getOriginalPath());
        assertEquals(b.getPath(), rows.get(1).getOriginalPath());
        assertFalse(AppPrefs.isImportEnabled(app));
    }

    @Test
    public void copyModeAsksAboutOriginalsAndTheAnswerOrCancelReachesTheService() throws Exception {
        // Real schedulers are restored here, because copy mode waits on real time on the service's
        // own threads.
        RxJavaPlugins.reset();
        // Move rule 1 is the copy mode; with overlays refused, the test expects the originals
        // prompt as a started activity.
        AppPrefs.setMoveRule(app, 1);
        ShadowSettings.setCanDrawOverlays(false);
        File kept = media("DCIM/Trip/a.jpg", false), dropped = media("DCIM/Trip/b.jpg", false), cancelled = media("DCIM/Trip/c.jpg", false);
        // The negative answer keeps the original. The positive one deletes it asynchronously,
        // hence the await, and a cancel keeps it and shows a toast; all three copies still end up
        // in the vault.
        copyAndAnswer(kept, DialogAction.NEGATIVE);
        assertTrue(kept.exists());
        copyAndAnswer(dropped, DialogAction.POSITIVE);
        await(() -> !dropped.exists());
        copyAndAnswer(cancelled, null);
        assertTrue(cancelled.exists());
        assertEquals("Hiding files was cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, vault(0).size());
        for (MediaVault row : vault(0)) assertTrue(new File(row.getPath()).exists());
    }

    @Test
    public void originalsPromptAnswersOnceAfterTheTimeoutAndNotAtAllForARotation() {
        List<Boolean> answers = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default is true, so a reply sent without the extra would be counted as true.
                answers.add(intent.getBooleanExtra(VaultUtils.EXTRA_DELETE_ORIGINAL_FILES, true));
            }
        }, new IntentFilter(VaultUtils.ACTION_CONFIRM_DELETE_ORIGINAL_FILES));
        Intent ask = new Intent(app, ConfirmDeleteOriginalFilesActivity.class)
                .putExtra(ConfirmDeleteOriginalFilesActivity.EXTRA_TOTAL_MOVED_FILES, 1)
                .putExtra(ConfirmDeleteOriginalFilesActivity.EXTRA_TOTAL_FILES, 1);
        ActivityController<ConfirmDeleteOriginalFilesActivity> left = Robolectric.buildActivity(ConfirmDeleteOriginalFilesActivity.class, ask).setup();
        left.pause().stop();
        // Moves the main looper 60 seconds ahead, running every task that comes due in that time.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(left.get().isFinishing());
        left.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(false), answers);

        answers.clear();
        ActivityController<ConfirmDeleteOriginalFilesActivity> turned = Robolectric.buildActivity(ConfirmDeleteOriginalFilesActivity.class, ask).setup();
        turned.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), answers);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(MaterialDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true), answers);
    }

    @Test
    public void hideCountsEmptyAndMissingFilesAsFailed() throws Exception {
        File good = media("DCIM/Trip/a.jpg", false), empty = media("DCIM/Trip/b.jpg", false);
        Files.write(empty.toPath(), new byte[0]);
        hide(good, empty, new File(good.getParent(), "gone.jpg"));
        assertEquals(List.of(good.getPath()), vault(0).stream().map(MediaVault::getOriginalPath).collect(Collectors.toList()));
        assertEquals("Files hidden\n1 file done\n2 files failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privateFolderPreviewStaysOpenWhenAVaultHideFinishes() throws Exception {
        FileItem file = new FileItem();
        file.setParentPath(media("Private/x.jpg", false).getPath());
        file.setOriginalName("x.jpg");
        // The key "files" must match the EXTRA_PRIVATE_FILES_CACHE_KEY extra passed below.
        CacheMemoryUtils.getInstance().put("files", new ArrayList<>(List.of(file)));
        PreviewVaultFileActivity preview = open(PreviewVaultFileActivity.class, new Intent(app, PreviewVaultFileActivity.class)
                .putExtra("EXTRA_PRIVATE_FOLDER", new FolderItem()).putExtra("EXTRA_MEDIA_TYPE", 0)
                .putExtra("EXTRA_POSITION", 0).putExtra("EXTRA_PRIVATE_FILES_CACHE_KEY", "files"));
        assertTrue(screen(preview).contains("(1/1) x.jpg"));
        hide(media("DCIM/Trip/a.jpg", false));
        assertFalse(preview.isFinishing());
        assertTrue(screen(preview).contains("(1/1) x.jpg"));
    }
}
