/*
 * Exercises the recycle bin from end to end: items enter it through
 * PrivateFolderManager.moveFilesToRecycleBin or are planted as a bin file plus a
 * RecycleBinDatabase record, then RecycleBinActivity, the main screen or RecycleBinRepository
 * restores, deletes or expires them. setUp makes Rx io work run on the calling thread and empties
 * the vault data, the bin records and the bin folder, so each test starts with an empty bin.
 * Assertions mostly compare binFiles, the sorted names of the records still in the database, and
 * check files on disk. Every activity started is kept in opened so tearDown can destroy it.
 */
package com.studio.vault.ui.vault.recycle_bin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.applock.R;
import com.studio.vault.AppStartTest;
import com.studio.vault.data.models.MediaVault;
import com.studio.vault.data.models.RecycleBinFile;
import com.studio.vault.services.vault.MediaVaultTest;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.files.FileItem;
import app.files.FolderItem;
import app.lock.VaultImporter;
import app.privatefolder.PrivateFileDatabase;
import app.recyclebin2.RecycleBinDatabase;
import app.recyclebin2.RecycleBinRepository;
import app.vault.PrivateFolderManager;
import data.AppDataManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {
    /**
     * Milliseconds in one day, used to age bin files around the sixty-day limit.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Context context;
    /**
     * The bin folder comes from RecycleBinRepository, so planted files and the cleanup in setUp
     * use the same place the app does.
     */
    private final File bin = new File(RecycleBinRepository.INSTANCE.getFolderPath());
    /**
     * Controllers of every activity a test started, in start order; openBin returns the newest.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sd"); // Environment.isExternalStorageManager() reads it
        // With io work on the trampoline scheduler, Rx chains run straight away on the caller's
        // thread, so a click or blockingGet has finished before the next assertion; tearDown
        // resets this.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        AppDataManager.getInstance().getVaultRepository(context);
        AppDataManager.getInstance().clear();
        // Every stored record is deleted, with the map's values copied into a list first.
        RecycleBinDatabase.Companion.getInstance(context).deleteItems(
                new ArrayList<>(RecycleBinDatabase.Companion.getInstance(context).getAllMappingData().values()));
        // listFiles returns null when the folder does not exist, which is treated like an empty
        // folder.
        File[] left = bin.listFiles();
        for (File f : left == null ? new File[0] : left) {
            f.delete();
        }
    }

    @After
    public void tearDown() {
        opened.forEach(ActivityController::destroy); // unregisters their presenters from EventBus
        RxJavaPlugins.reset();
    }

    /**
     * Creates any missing parent folders, then writes the four bytes "data" so the file exists and
     * is not empty.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "data".getBytes());
        return file;
    }

    /** A file of a private folder, sent to the bin the way the folder screen deletes it. */
    private File deleteFromPrivateFolder(String name) throws Exception {
        return deleteFromPrivateFolder(name, context);
    }

    /** The same, handing over the given context, which may be null. */
    private File deleteFromPrivateFolder(String name, Context from) throws Exception {
        // The file is written inside a fixed hidden folder under the vault root, in a work
        // subfolder.
        File file = write(new File(PrivateFolderManager.INSTANCE.getVaultRoot(), ".7ae01e4678b150623f22bc159fe52e451/work/" + name));
        FileItem item = new FileItem();
        item.setParentPath(file.getPath());
        item.setOriginalName(name);
        item.setOriginalPath("/sdcard/Documents/" + name);
        FolderItem folder = new FolderItem();
        folder.setOriginalName("Work");
        // The move must report exactly one moved item, and blockingGet returns at once because io
        // work runs on the trampoline.
        assertEquals(1, PrivateFolderManager.INSTANCE.moveFilesToRecycleBin(from, Collections.singletonList(item), folder).blockingGet().size());
        return file;
    }

    /** A vault photo in the bin, as DeleteMediaService leaves it: the file under md5Name and one record. */
    private File deletedVaultPhoto(String name) throws Exception {
        // The vault location is built with VaultImporter's naming: the encoded source folder under
        // the vault root, then the encoded file name.
        File vaultFile = new File(VaultImporter.vaultRootPath + "/" + VaultImporter.encodeName("/sdcard/DCIM"), VaultImporter.encodeFileName(new File("/sdcard/DCIM/" + name)));
        File inBin = write(new File(bin, RecycleBinRepository.INSTANCE.md5Name(vaultFile)));
        RecycleBinFile record = new RecycleBinFile();
        record.setName(name);
        record.setPath(inBin.getPath());
        record.setVaultPath(vaultFile.getPath());
        record.setVaultFolderName(context.getString(R.string.private_photo_in_home));
        record.setOriginalPath("/sdcard/DCIM/" + name);
        RecycleBinDatabase.Companion.getInstance(context).insertItems(Collections.singletonList(record));
        // The vault path is returned because that is where a restore must bring the file back,
        // while the copy in the bin lives under its md5Name.
        return vaultFile;
    }

    /**
     * setup takes the activity through create, start and resume, and idling lets the list load
     * before the caller reads it.
     */
    private Activity openBin() {
        opened.add(Robolectric.buildActivity(RecycleBinActivity.class, new Intent(context, RecycleBinActivity.class)).setup());
        ShadowLooper.idleMainLooper();
        return opened.get(opened.size() - 1).get();
    }

    /**
     * Only rows currently attached to the RecyclerView are searched; if none has the name, the
     * error includes a dump of the screen.
     */
    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv_items);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((android.widget.TextView) row.findViewById(R.id.tv_file_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed:\n" + AppStartTest.screen(activity));
    }

    /**
     * Clicks the positive button of the most recent MaterialDialog, then idles so the confirmed
     * action finishes.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(MaterialDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks an entry of the PopupMenu that the last click opened (0 = first added). */
    private static void pickMenuItem(int position) {
        // The popup's content is a ListView, and performItemClick receives the row view with the
        // position used as both position and id.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<String> binFiles() {
        List<String> names = new ArrayList<>();
        for (RecycleBinFile f : RecycleBinDatabase.Companion.getInstance(context).getAllMappingData().values()) {
            names.add(f.getName());
        }
        // Sorting makes the result independent of the map's order, so tests can compare it with
        // fixed lists.
        Collections.sort(names);
        return names;
    }

    @Test
    public void listsDeletedItemsWithDatesAndRestoresTheSelectedOnesToTheVault() throws Exception {
        File note = deleteFromPrivateFolder("note.txt");
        File photo = deletedVaultPhoto("cat.jpg");
        Activity activity = openBin();
        String screen = AppStartTest.screen(activity);
        // The expected date is the bin copy's last-modified time in the yyyy/MM/dd HH:mm format,
        // since the list labels each row "Deleted: " followed by that time.
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(new File(bin, RecycleBinRepository.INSTANCE.md5Name(note)).lastModified()));
        assertTrue(screen, screen.contains("\"note.txt\"") && screen.contains("\"cat.jpg\"") && screen.contains("\"Deleted: " + date + "\""));

        // A long click starts selection mode, then select all picks both items before restore is
        // confirmed.
        row(activity, "cat.jpg").performLongClick();
        click(activity.findViewById(R.id.iv_select_all));
        click(activity.findViewById(R.id.iv_restore));
        confirm();

        // Both files are back where they came from, the bin has no records, the private-file
        // mappings include the note's original path, and the vault holds the photo as type 0.
        assertTrue(note.isFile() && photo.isFile());
        assertEquals(Collections.emptyList(), binFiles());
        assertTrue(PrivateFileDatabase.getInstance(context).loadMappings().containsValue("/sdcard/Documents/note.txt"));
        List<MediaVault> photos = AppDataManager.getInstance().getVaultRepository().getVaultsByType(0);
        assertEquals(1, photos.size());
        assertEquals(photo.getPath(), photos.get(0).getPath());
        assertEquals("/sdcard/DCIM/cat.jpg", photos.get(0).getOriginalPath());
        // With the bin emptied, the empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_ad_view).getVisibility());
    }

    @Test
    public void aFileSentToTheBinWithoutAContextIsRecordedUnderTheDefaultLabel() throws Exception {
        // Passing a null context still records the item, and its folder label becomes "Work
        // (Private Files)".
        deleteFromPrivateFolder("note.txt", null);
        assertEquals(List.of("note.txt"), binFiles());
        assertEquals("Work (Private Files)", RecycleBinDatabase.Companion.getInstance(context).getAllMappingData().values().iterator().next().getVaultFolderName());
    }

    @Test
    public void aVaultVideoWithAnUpperCaseExtensionIsRestoredAmongTheVideos() throws Exception {
        // The video is planted the same way as a photo but with an upper-case MP4 extension, then
        // restored directly through the repository.
        File video = deletedVaultPhoto("clip.MP4");
        RecycleBinRepository.INSTANCE.restoreFromRecycleBinAsync(context,
                new ArrayList<>(RecycleBinDatabase.Companion.getInstance(context).getAllMappingData().values())).blockingGet();
        // Type 1 is the video list, and the restored clip must appear there with its vault path.
        List<MediaVault> videos = AppDataManager.getInstance().getVaultRepository().getVaultsByType(1);
        assertEquals(1, videos.size());
        assertEquals(video.getPath(), videos.get(0).getPath());
    }

    @Test
    public void restoresOneAndDeletesOneTheSelectedAndAllForGood() throws Exception {
        File a = deleteFromPrivateFolder("a.txt");
        deleteFromPrivateFolder("b.txt");
        deleteFromPrivateFolder("c.txt");
        deleteFromPrivateFolder("d.txt");
        deleteFromPrivateFolder("e.txt");
        Activity activity = openBin();

        // Menu entry 0 of a row restores that one item at once, with no dialog.
        click(row(activity, "a.txt").findViewById(R.id.iv_menu_item));
        pickMenuItem(0);
        assertTrue(a.isFile());
        assertEquals(List.of("b.txt", "c.txt", "d.txt", "e.txt"), binFiles());

        click(row(activity, "b.txt").findViewById(R.id.iv_menu_item));
        // Menu entry 1 deletes the item, but only after the dialog is confirmed.
        pickMenuItem(1);
        confirm();
        assertEquals(List.of("c.txt", "d.txt", "e.txt"), binFiles());

        // A long click selects c and a second click clears it, so delete with nothing selected
        // shows the choose-at-least-one toast and removes nothing.
        row(activity, "c.txt").performLongClick();
        click(row(activity, "c.txt"));
        click(activity.findViewById(R.id.iv_delete));
        assertEquals(context.getString(R.string.msg_please_choose_at_least_one),
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        assertEquals(List.of("c.txt", "d.txt", "e.txt"), binFiles());
        // Selecting c again lets delete go through once confirmed.
        click(row(activity, "c.txt"));
        click(activity.findViewById(R.id.iv_delete));
        confirm();
        assertEquals(List.of("d.txt", "e.txt"), binFiles());

        click(activity.findViewById(R.id.iv_more_menu));
        // Entry 1 of the toolbar's more menu deletes every remaining item after confirmation,
        // leaving no records and no files in the bin folder.
        pickMenuItem(1);
        confirm();
        assertEquals(Collections.emptyList(), binFiles());
        String[] onDisk = bin.list();
        assertEquals(0, onDisk == null ? 0 : onDisk.length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_ad_view).getVisibility());
    }

    @Test
    public void theHomeScreenRemovesItemsOlderThanSixtyDaysFromTheBin() throws Exception {
        deleteFromPrivateFolder("old.txt");
        deleteFromPrivateFolder("recent.txt");
        long now = System.currentTimeMillis();
        for (RecycleBinFile f : RecycleBinDatabase.Companion.getInstance(context).getAllMappingData().values()) {
            // old.txt is set to sixty days and one minute ago, and recent.txt to fifty-nine days
            // ago, so only the first crosses the limit.
            new File(f.getPath()).setLastModified(f.getName().equals("old.txt") ? now - 60 * DAY - 60_000 : now - 59 * DAY);
        }
        // Starting the main screen is what prunes the bin; only the older file's record is gone
        // afterwards.
        opened.add(Robolectric.buildActivity(com.studio.vault.ui.main.MainLockAppsActivity.class).setup());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("recent.txt"), binFiles());
    }

    @Test
    public void binFilesWithoutARecordAndRecordsWithoutAFileAreNotListed() throws Exception {
        // A bin file with no record, and a record whose bin file is then deleted, must both stay
        // out of the list.
        File stray = write(new File(bin, "stray"));
        File gone = new File(bin, RecycleBinRepository.INSTANCE.md5Name(deletedVaultPhoto("gone.jpg")));
        gone.delete();
        for (String size : MediaVaultTest.SIZES) {
            RuntimeEnvironment.setQualifiers(size);
            Activity activity = openBin();
            // The list stays empty on each screen size, shows the no-data text and hides the more
            // menu.
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_items)).getAdapter().getItemCount());
            String screen = AppStartTest.screen(activity);
            System.out.println(screen);
            MediaVaultTest.shown(activity, R.id.toolbar, R.id.empty_ad_view);
            assertTrue(screen, screen.contains("\"" + context.getString(R.string.lbl_no_data) + "\""));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_more_menu).getVisibility());
        }
        // Leaving a file out of the list does not delete it from disk.
        assertTrue(stray.isFile());
    }
}
