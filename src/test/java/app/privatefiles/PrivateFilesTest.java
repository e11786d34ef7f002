/*
 * Robolectric tests drive the private-folder screens end to end: the folder list, a folder's
 * contents, the cover picker, the gallery and document choosers, and the file picker. They check
 * the results on disk, in the folder database, in prefs and in the recycle bin. Each test opens
 * activities through open, which records each controller so tearDown can destroy it. Helpers lay
 * out RecyclerViews to find rows, then tap rows, popup items and dialog buttons, idling the main
 * looper after each step. Robolectric records started services without running them, so runService
 * starts the recorded intent by hand.
 */
package app.privatefiles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.applock.R;
import com.studio.vault.AppStartTest;
import com.studio.vault.services.vault.MediaVaultTest;
import com.studio.file_chooser.ui.FilePickerActivity;
import com.studio.vault.services.vault.LockMediaService;
import com.studio.vault.ui.vault.files.choose_files.ChooseFilesActivity;
import com.studio.vault.ui.vault.files.home.PrivateVaultFilesActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.files.FolderItem;
import app.privatefolder.PrivateFileDatabase;
import app.privatefolder.PrivateFolderDbHelper;
import app.recyclebin2.RecycleBinRepository;
import app.vault.PrivateFolderManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class PrivateFilesTest {
    private Application app;
    /**
     * Every controller built by open is kept here so tearDown can destroy it, even when a test
     * opens several activities or pickers.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** MediaStore as the app reads it: rows of (_id, _data) per content uri. */
    public static class Media extends ContentProvider {
        /**
         * Each entry is {content uri, file path}. The list is static and shared by every provider
         * instance and every test, so setUp must clear it before any test adds rows.
         */
        static final List<Object[]> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection and sort order are ignored. Only rows whose stored uri equals the
         * queried uri are returned, so a query on any other uri, even a related one, gets an empty
         * cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            // The _id is the cursor's row count before the add, so matches get ids 0, 1, 2… in the
            // order they were added to rows. Three matching rows therefore get ids 0, 1 and 2.
            for (Object[] row : rows) if (row[0].equals(uri)) cursor.addRow(new Object[]{cursor.getCount(), row[1]});
            return cursor;
        }
        /**
         * Writes are accepted and ignored: insert yields no uri, and delete and update report zero
         * rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A device with an SD card: its app dir is the second of getExternalFilesDirs. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCard extends ShadowContextImpl {
        /**
         * Must be set before any activity calls getExternalFilesDirs;
         * filePickerModesAndStorageVolumes assigns it first thing.
         */
        static File root;
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The first entry is the normal primary-storage result. The second points inside root,
            // so callers see a second volume whose app directory lies under the fake card.
            return new File[]{super.getExternalFilesDirs(type)[0], new File(root, "Android/data/files")};
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Removes the parent of the vault root so folders and files from a previous test do not
        // show up in this one.
        FileUtils.deleteQuietly(new File(PrivateFolderManager.INSTANCE.getVaultRoot()).getParentFile());
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // IO-scheduler work runs on the calling thread, so loads and writes finish before the
        // click that started them returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Media.rows.clear();
        // Registers Media under the "media" authority, so MediaStore uris resolve to the rows a
        // test puts in Media.rows.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) controller.destroy();
        // This also clears the computation-scheduler handler that
        // documentsAreListedSearchedAndMovedIntoTheFolder installs.
        RxJavaPlugins.reset();
        // FileProvider caches its roots per authority; drop this test's data dir from the cache.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // fragments exist when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        // Runs work the activity posted during startup, such as list loads delivered back to the
        // main thread.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private PrivateVaultFilesActivity<?> openFolders() {
        return open(PrivateVaultFilesActivity.class, new Intent(app, PrivateVaultFilesActivity.class));
    }

    private FilePickerActivity picker(int mode) {
        return open(FilePickerActivity.class, FilePickerActivity.createIntent(app, mode, false));
    }

    /** The view of the fragment on top of the activity. */
    private static View page(FragmentActivity activity) {
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        // Takes the last fragment the manager reports. An activity with no fragments throws
        // IndexOutOfBoundsException here, and a fragment without a view makes requireView throw.
        return all.get(all.size() - 1).requireView();
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // A RecyclerView creates no children until it is measured and laid out. A fixed 1000 by
        // 4000 pixel box makes the visible rows into children; rows beyond that area are not found
        // by the helpers below.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    /** Texts of the rows' labels, in list order. */
    private static List<String> names(View root, int id, int label) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = list(root, id);
        // Iterates over laid-out children, not adapter items. The result is in on-screen order,
        // and only rows that fit in the layout box are included.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(label);
            // Rows without the label view, such as rows of another kind in a mixed list, are
            // skipped.
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    /** The row of the list whose label starts with the text. */
    private static View row(View root, int id, int label, String text) {
        RecyclerView rv = list(root, id);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(label);
            // Returns the first prefix match. Callers call methods on the result directly, so a
            // missing row fails as a NullPointerException.
            if (name != null && name.getText().toString().startsWith(text)) return rv.getChildAt(i);
        }
        return null;
    }

    private static View folderRow(Activity activity, String name) {
        // Appending " (" means the label must continue with " (" right after the name. So "Trips"
        // does not match a row labelled "Trips2 (…)", and the label's trailing count is ignored.
        return row(activity.findViewById(android.R.id.content), R.id.rv_folders, R.id.tv_folder_name, name + " (");
    }

    private static List<String> files(View page) {
        return names(page, R.id.rv_items, R.id.tv_file_name);
    }

    private static View fileRow(View page, String name) {
        return row(page, R.id.rv_items, R.id.tv_file_name, name);
    }

    private View openFolder(PrivateVaultFilesActivity<?> activity, String name) {
        // The tap goes to the row's iv_item_background view, which is where the test taps to open
        // a folder.
        folderRow(activity, name).findViewById(R.id.iv_item_background).performClick();
        ShadowLooper.idleMainLooper();
        // Drops the activities recorded so far, so a later getNextStartedActivity sees only what
        // the test triggers after opening the folder.
        shadowOf(activity).clearNextStartedActivities();
        return page(activity);
    }

    /** Opens the popup menu of the view's first iv_more_menu and taps the item at the position. */
    private void menu(View owner, int position) {
        owner.findViewById(R.id.iv_more_menu).performClick();
        // Relies on the click having shown a popup window; the latest one recorded for the
        // application is taken.
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup content is either the ListView itself or a view holding one with id
        // android.R.id.list; both cases are handled.
        ListView list = content instanceof ListView ? (ListView) content : content.findViewById(android.R.id.list);
        // Passes a null view and uses the position as the item id; items are chosen by index, so
        // the meaning of each index follows the menu's order.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static MaterialDialog answer(String input, DialogAction button) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (input != null) dialog.getInputEditText().setText(input);
        // Any action other than POSITIVE presses the negative button.
        dialog.getButton(button == DialogAction.POSITIVE ? MaterialDialog.BUTTON_POSITIVE : MaterialDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is returned so callers can check isShowing, for example that a rejected name
        // keeps it open.
        return dialog;
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String toast() {
        // Reads the message TextView inside the latest toast's view, so it needs a toast that has
        // a view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean busy(View root) {
        return root.findViewById(R.id.indicator_loading).getVisibility() == View.VISIBLE;
    }

    private static FolderItem folder(String name) {
        // Scans every folder the helper returns and keeps the first one whose original name
        // matches and is not marked deleted. It returns null if none matches, and callers then
        // fail on getParentPath.
        for (FolderItem f : PrivateFolderDbHelper.Companion.getInstance(RuntimeEnvironment.getApplication()).getAllFolders())
            if (name.equals(f.getOriginalName()) && !f.isDeleted()) return f;
        return null;
    }

    private static File write(File file, String text) throws Exception {
        // Parent directories are created first so a test can write to nested paths such as
        // DCIM/Trip.
        file.getParentFile().mkdirs();
        // The text is encoded with the platform default charset; the tests only check names and
        // existence, not content.
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) throws Exception {
        // Loads the service class named in the intent's component, so the intent must be explicit.
        // It then runs onCreate and onStartCommand with flags 0 and startId 1. A null intent,
        // meaning no service was started, fails here.
        Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                .create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** Hides the files into the folder the way the app does it: through LockMediaService. */
    private void lock(FolderItem folder, File... files) throws Exception {
        List<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getPath());
        // Hands the paths to the service's starter, which only records a service start. runService
        // then takes that recorded intent and actually runs it.
        LockMediaService.startLockFiles(app, folder, paths);
        runService(shadowOf(app).getNextStartedService());
    }

    @Test
    public void foldersAreSeededCreatedRenamedDeletedAndOpened() throws Exception {
        PrivateVaultFilesActivity<?> activity = openFolders();
        for (String name : new String[]{"Private photos", "Private videos", "Private audio", "Private documents", "Private files"})
            assertNotNull(name, folderRow(activity, name));
        System.out.println(AppStartTest.screen(activity));
        // Compares the two default folders' background colours. The value returned for them must
        // be above 150.
        assertTrue(MediaVaultTest.apart(((ColorDrawable) folderRow(activity, "Private photos").findViewById(R.id.iv_item_background).getBackground()).getColor(),
                ((ColorDrawable) folderRow(activity, "Private videos").findViewById(R.id.iv_item_background).getBackground()).getColor()) > 150);

        activity.findViewById(R.id.fab_add).performClick();
        // A name of two spaces counts as empty: the dialog stays open and the empty-name toast
        // appears.
        assertTrue(answer("  ", DialogAction.POSITIVE).isShowing());
        assertEquals(app.getString(R.string.msg_error_folder_name_empty), toast());
        answer("Trips", DialogAction.POSITIVE);
        assertEquals(app.getString(R.string.msg_create_folder_success), toast());
        assertFalse(busy(activity.findViewById(android.R.id.content)));
        assertNotNull(folderRow(activity, "Trips"));
        System.out.println(com.studio.vault.AppStartTest.screen(activity));
        // folder reads the database row; its parent path must be a real directory after creation.
        File dir = new File(folder("Trips").getParentPath());
        assertTrue(dir.isDirectory());

        activity.findViewById(R.id.fab_add).performClick();
        // A name that already exists keeps the dialog open with the name-exists toast; the
        // negative button then dismisses it.
        assertTrue(answer("Trips", DialogAction.POSITIVE).isShowing());
        assertEquals(app.getString(R.string.msg_error_folder_name_exist), toast());
        answer(null, DialogAction.NEGATIVE);

        // Popup index 0 renames. The old row disappears, the directory moves to the new name's
        // path and the old directory is gone.
        menu(folderRow(activity, "Trips"), 0);
        answer("Holidays", DialogAction.POSITIVE);
        assertNull(folderRow(activity, "Trips"));
        File renamed = new File(folder("Holidays").getParentPath());
        assertTrue(renamed.isDirectory());
        assertFalse(dir.exists());

        File photo = write(new File(renamed, "beach.jpg"), "jpeg");
        // Popup index 1 deletes the folder after confirmation. The file inside it becomes the
        // first recycle-bin entry, keyed by its vault path.
        menu(folderRow(activity, "Holidays"), 1);
        answer(null, DialogAction.POSITIVE);
        assertEquals(app.getString(R.string.msg_delete_success), toast());
        assertNull(folderRow(activity, "Holidays"));
        assertFalse(renamed.exists());
        assertEquals(photo.getPath(), RecycleBinRepository.INSTANCE.loadRecycleBinFilesAsync(app).blockingGet().get(0).getVaultPath());

        activity.findViewById(R.id.fab_add).performClick();
        answer("Notes", DialogAction.POSITIVE);
        // The directory is removed behind the app's back, so the following rename must fail with
        // the edit-failed toast.
        FileUtils.deleteQuietly(new File(folder("Notes").getParentPath()));
        menu(folderRow(activity, "Notes"), 0);
        answer("Letters", DialogAction.POSITIVE);
        assertEquals(app.getString(R.string.msg_edit_failed), toast());

        View page = openFolder(activity, "Private photos");
        // The title shows the folder name with its item count, zero for a new seeded folder.
        assertEquals("Private photos (0 item)", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void coverPickerShowsDefaultsAndFolderImagesAndSavesTheChoice() throws Exception {
        PrivateVaultFilesActivity<?> activity = openFolders();
        FolderItem photos = folder("Private photos");
        write(new File(photos.getParentPath(), "sunset.jpg"), "jpeg");
        write(new File(photos.getParentPath(), "notes.txt"), "text");
        // Popup index 2 opens the cover picker as a fragment on top of the folder list.
        menu(folderRow(activity, "Private photos"), 2);
        View cover = page(activity);
        assertFalse(busy(activity.findViewById(android.R.id.content)));
        RecyclerView covers = list(cover, R.id.rv_items);
        // Seven rows for a folder holding one image and one text file.
        assertEquals(7, covers.getChildCount());

        covers.getChildAt(1).performClick();
        cover.findViewById(R.id.iv_done).performClick();
        ShadowLooper.idleMainLooper();
        // Picking row 1 and tapping done stores the string shown here as the cover, and the folder
        // row then shows the videos cover drawable.
        assertEquals("drawable:cover_folder_video", folder("Private photos").getCoverImage());
        ImageView icon = folderRow(activity, "Private photos").findViewById(R.id.iv_preview_icon);
        assertEquals(R.drawable.img_cover_private_videos, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void folderContentsListSortGridSelectAndDeleteToBin() throws Exception {
        PrivateVaultFilesActivity<?> activity = openFolders();
        File notes = write(external("Download/a-notes.txt"), "notes");
        lock(folder("Private documents"), write(external("Download/b-report.pdf"), "pdf"), notes, write(external("Download/c-todo.txt"), "todo"));
        View page = openFolder(activity, "Private documents");
        assertFalse(busy(page));
        // Files hidden through the service list by name in ascending order by default.
        assertEquals(List.of("a-notes.txt", "b-report.pdf", "c-todo.txt"), files(page));

        menu(page, 0);
        View sort = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(((RadioButton) sort.findViewById(R.id.rb_name)).isChecked());
        ((RadioButton) sort.findViewById(R.id.rb_desc)).setChecked(true);
        // The sort choice is applied after the negative button here: the order flips and the pref
        // reads "descending".
        answer(null, DialogAction.NEGATIVE);
        assertEquals(List.of("c-todo.txt", "b-report.pdf", "a-notes.txt"), files(page));
        assertEquals("descending", AppPrefs.getOrderBy(app));

        // Popup index 1 on the page switches to a grid layout and persists it in AppPrefs.
        menu(page, 1);
        assertTrue(list(page, R.id.rv_items).getLayoutManager() instanceof GridLayoutManager);
        assertTrue(AppPrefs.isGridView(app));

        page.findViewById(R.id.iv_edit_mode).performClick();
        page.findViewById(R.id.iv_delete).performClick();
        // Delete with nothing selected only shows a toast.
        assertEquals(app.getString(R.string.msg_please_choose_at_least_one), toast());
        fileRow(page, "a-notes").performClick();
        // Back with a selection asks for confirmation. Negative keeps the same page on top, and
        // the selection stays for the delete below.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.msg_confirm_discard_selected), dialogText());
        answer(null, DialogAction.NEGATIVE);
        assertSame(page, page(activity));

        page.findViewById(R.id.iv_delete).performClick();
        answer(null, DialogAction.POSITIVE);
        assertEquals(List.of("c-todo.txt", "b-report.pdf"), files(page));
        System.out.println(com.studio.vault.AppStartTest.screen(activity));
        // The deleted file is the first recycle-bin entry, keyed by its original path outside the
        // vault.
        assertEquals(notes.getPath(), RecycleBinRepository.INSTANCE.loadRecycleBinFilesAsync(app).blockingGet().get(0).getOriginalPath());
    }

    @Test
    public void folderContentsInfoOpenWithPreviewCoverUnhideAndSubfolders() throws Exception {
        PrivateVaultFilesActivity<?> activity = openFolders();
        File todo = write(external("Download/todo.txt"), "todo");
        lock(folder("Private files"), write(external("DCIM/cat.jpg"), "jpeg"), todo);
        // Locking moves the file: the original path no longer exists.
        assertFalse(todo.exists());
        View page = openFolder(activity, "Private files");

        // File popup index 3 shows a dialog whose text includes the file's original path.
        menu(fileRow(page, "todo.txt"), 3);
        assertTrue(dialogText(), dialogText().contains(todo.getPath()));

        // Primary storage reports 1000 blocks, 500 free and 500 available before the open-with
        // action runs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        menu(fileRow(page, "todo.txt"), 0);
        // Popup index 0 starts a chooser. The wrapped intent views plain text, and a copy of the
        // file is placed in the external cache dir.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW + " text/plain", view.getAction() + " " + view.getType());
        assertTrue(new File(app.getExternalCacheDir(), "todo.txt").exists());

        fileRow(page, "cat.jpg").performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.studio.vault.ui.preview.PreviewVaultFileActivity", preview.getComponent().getClassName());
        // Tapping an image starts the preview at position 0 with a path to the file inside the
        // vault.
        assertEquals(0, preview.getIntExtra("EXTRA_POSITION", -1));
        String vaultPath = preview.getStringExtra("EXTRA_PREVIEW_PATH");
        assertTrue(new File(vaultPath).exists());
        // Popup index 4 makes the file's vault path the folder's cover.
        menu(fileRow(page, "cat.jpg"), 4);
        assertEquals(vaultPath, folder("Private files").getCoverImage());

        // Popup index 2 unhides after confirmation. The service restores the original file and the
        // row leaves the list.
        menu(fileRow(page, "todo.txt"), 2);
        answer(null, DialogAction.POSITIVE);
        runService(shadowOf(app).getNextStartedService());
        assertTrue(todo.exists());
        assertEquals(List.of("cat.jpg"), files(page));

        page.findViewById(R.id.ft_folder).performClick();
        answer("Inner", DialogAction.POSITIVE);
        // A subfolder made from the page records the current folder's directory as its parent
        // folder path.
        assertEquals(folder("Private files").getParentPath(), folder("Inner").getParentFolderPath());
        row(page, R.id.rv_items, R.id.tv_folder_name, "Inner").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Inner (0 item)", ((TextView) page(activity).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void unhidingASelectionEndingInAFileWithNoOriginalStillForgetsTheRestoredFiles() throws Exception {
        PrivateVaultFilesActivity<?> activity = openFolders();
        File todo = write(external("Download/todo.txt"), "todo");
        lock(folder("Private files"), todo);
        // Written straight into the folder's directory, so the database has no original path for
        // it.
        File stray = write(new File(folder("Private files").getParentPath(), "stray.bin"), "bin");
        View page = openFolder(activity, "Private files");

        page.findViewById(R.id.iv_edit_mode).performClick();
        fileRow(page, "todo.txt").performClick();
        fileRow(page, "stray.bin").performClick();
        page.findViewById(R.id.iv_unlock).performClick();
        ShadowLooper.idleMainLooper();
        answer(null, DialogAction.POSITIVE);
        runService(shadowOf(app).getNextStartedService());
        assertTrue(todo.exists());
        assertTrue(stray.exists());
        assertFalse(PrivateFileDatabase.getInstance(app).loadMappings().containsValue(todo.getPath()));
    }

    @Test
    public void filesAreAddedThroughTheGalleryAndTheFilePicker() throws Exception {
        File photo = write(external("DCIM/Trip/beach.jpg"), "jpeg");
        File song = write(external("Music/Live/song.mp3"), "mp3");
        // The gallery reads images through the fake MediaStore, so the photo must be registered
        // under the images uri before the screen opens.
        Media.rows.add(new Object[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getPath()});
        PrivateVaultFilesActivity<?> activity = openFolders();
        View page = openFolder(activity, "Private photos");

        page.findViewById(R.id.ft_photo).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        // The photo button asks the chooser for file type 1.
        assertEquals(1, choose.getIntExtra("EXTRA_PRIVATE_FILE_TYPE", 0));
        FragmentActivity gallery = open(ChooseFilesActivity.class, choose);
        // A long click selects the first gallery item.
        list(page(gallery), R.id.rv_gallery).getChildAt(0).performLongClick();
        System.out.println(com.studio.vault.AppStartTest.screen(gallery));
        page(gallery).findViewById(R.id.fab_done).performClick();
        ShadowLooper.idleMainLooper();
        runService(shadowOf(app).getNextStartedService());
        assertFalse(photo.exists());
        assertEquals(List.of("beach.jpg"), files(page));

        page.findViewById(R.id.ft_file).performClick();
        // The file button starts the picker for a result, so the test delivers the result back by
        // hand with receiveResult below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        FilePickerActivity picker = open(FilePickerActivity.class, pick);
        // Walks Music, then Live, then taps song.mp3, idling after each tap so the next list is
        // loaded.
        for (String name : new String[]{"Music", "Live", "song.mp3"}) {
            row(page(picker), R.id.fileList, R.id.tv_chooser_name, name).performClick();
            ShadowLooper.idleMainLooper();
        }
        page(picker).findViewById(R.id.fabConfirm).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        runService(shadowOf(app).getNextStartedService());
        assertFalse(song.exists());
        assertEquals(List.of("beach.jpg", "song.mp3"), files(page));
    }

    @Test
    @Config(shadows = SdCard.class)
    public void filePickerModesAndStorageVolumes() throws Exception {
        // Sets the fake card before any picker asks for external dirs.
        SdCard.root = ShadowEnvironment.addExternalDir("sdcard");
        write(new File(SdCard.root, "Backup/old.zip"), "zip");
        File top = write(external("top.txt"), "top");
        File music = write(external("Music/x.mp3"), "mp3").getParentFile();
        String primary = Environment.getExternalStorageDirectory().getPath();

        FilePickerActivity single = picker(0);
        View page = page(single);
        // The storage list shows the primary path and the card root, not the Android/data/files
        // directory the shadow returns inside the card.
        assertEquals(List.of(primary, SdCard.root.getPath()), names(page, R.id.storageList, R.id.tv_chooser_name));
        row(page, R.id.storageList, R.id.tv_chooser_name, SdCard.root.getPath()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Backup"), names(page, R.id.fileList, R.id.tv_chooser_name));
        System.out.println(AppStartTest.screen(single));
        assertEquals(View.VISIBLE, page.findViewById(R.id.homeButton).getVisibility());
        page.findViewById(R.id.homeButton).performClick();
        row(page, R.id.storageList, R.id.tv_chooser_name, primary).performClick();
        ShadowLooper.idleMainLooper();
        // In mode 0, tapping a file finishes the picker at once with that single path.
        row(page, R.id.fileList, R.id.tv_chooser_name, "top.txt").performClick();
        assertTrue(single.isFinishing());
        assertEquals(List.of(top.getPath()), FilePickerActivity.getResultPaths(shadowOf(single).getResultIntent()));

        // In mode 2, confirming while inside a volume returns that volume's path.
        FilePickerActivity volume = picker(2);
        row(page(volume), R.id.storageList, R.id.tv_chooser_name, primary).performClick();
        ShadowLooper.idleMainLooper();
        page(volume).findViewById(R.id.fabConfirm).performClick();
        assertEquals(List.of(primary), FilePickerActivity.getResultPaths(shadowOf(volume).getResultIntent()));

        FilePickerActivity folders = picker(2);
        row(page(folders), R.id.storageList, R.id.tv_chooser_name, primary).performClick();
        ShadowLooper.idleMainLooper();
        // In mode 2 only directories are listed: top.txt is in the same directory but not shown.
        assertEquals(List.of("Music"), names(page(folders), R.id.fileList, R.id.tv_chooser_name));
        row(page(folders), R.id.fileList, R.id.tv_chooser_name, "Music").performClick();
        ShadowLooper.idleMainLooper();
        page(folders).findViewById(R.id.fabConfirm).performClick();
        assertEquals(List.of(music.getPath()), FilePickerActivity.getResultPaths(shadowOf(folders).getResultIntent()));
    }

    @Test
    public void documentsAreListedSearchedAndMovedIntoTheFolder() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Computation-scheduler timers now wait on this clock, so the search delay passes only
        // when advanced.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        File plan = write(external("Documents/plan.pdf"), "pdf");
        for (File doc : new File[]{plan, write(external("Documents/budget.xlsx"), "xls"), write(external("Download/readme.txt"), "txt")})
            Media.rows.add(new Object[]{MediaStore.Files.getContentUri("external"), doc.getPath()});
        PrivateVaultFilesActivity<?> activity = openFolders();
        View page = openFolder(activity, "Private documents");
        page.findViewById(R.id.ft_documents).performClick();
        View docs = page(open(ChooseFilesActivity.class, shadowOf(activity).getNextStartedActivity()));
        // Rows appear in the order the documents were added to the fake MediaStore.
        assertEquals(List.of("plan.pdf", "budget.xlsx", "readme.txt"), names(docs, R.id.rv_items, R.id.tv_chooser_name));

        menu(docs, 0);
        ((TextView) docs.findViewById(R.id.et_search)).setText("plan");
        docs.findViewById(R.id.iv_search).performClick();
        // 300 ms of scheduler time is advanced, then the looper is idled so the filtered list is
        // shown.
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("plan.pdf"), names(docs, R.id.rv_items, R.id.tv_chooser_name));
        assertFalse(busy(docs));
        ((TextView) docs.findViewById(R.id.et_search)).setText("");
        docs.findViewById(R.id.iv_search).performClick();
        // Clearing the query restores all three rows without advancing the clock.
        assertEquals(3, list(docs, R.id.rv_items).getChildCount());

        docs.findViewById(R.id.float_button_done).performClick();
        // Done with no selection only shows a toast; after picking plan.pdf, the service moves it
        // into the folder.
        assertEquals(app.getString(R.string.msg_please_choose_at_least_one), toast());
        row(docs, R.id.rv_items, R.id.tv_chooser_name, "plan.pdf").performClick();
        docs.findViewById(R.id.float_button_done).performClick();
        ShadowLooper.idleMainLooper();
        runService(shadowOf(app).getNextStartedService());
        assertFalse(plan.exists());
        assertEquals(List.of("plan.pdf"), files(page));
    }
}
