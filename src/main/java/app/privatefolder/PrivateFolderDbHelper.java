/*
 * Keeps a table of private folder records in a SQLite database file under the vault root, opened
 * directly by its full path. Reads go through openDatabase, a raw SELECT and toFolderList, which
 * turns each row into a FolderItem. The write methods (saveData, updateFolders and markDeleted)
 * run under one lock and then post a PRIVATE_FOLDER_LIST_CHANGED event listing the parent
 * directories they touched. One connection is kept in a field and reused; it is dropped by
 * closeDatabaseConnection, by openDatabase when it has just made a new file, or by
 * handleDiskIoError, which allows a single retry. Companion.getInstance hands out one shared
 * helper.
 */
package app.privatefolder;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.files.FolderItem;
import app.vault.PrivateFolderManager;

import com.blankj.utilcode.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;
import events.EventType;

import utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Silences the lint warning that getColumnIndex may return -1, since every cursor read here passes
 * its result straight to a getter.
 */
@SuppressLint("Range")
public final class PrivateFolderDbHelper extends SQLiteOpenHelper {
    @SuppressLint({"StaticFieldLeak"})
    private static PrivateFolderDbHelper instance;
    /**
     * The one shared connection; it is null until openDatabase succeeds, and again after
     * closeDatabaseConnection or handleDiskIoError.
     */
    private SQLiteDatabase database;
    /**
     * Once true, handleDiskIoError returns false, so later disk errors are not retried; nothing in
     * this class sets it back to false.
     */
    private boolean recoveryInProgress;
    /**
     * Serializes the write methods; the read methods do not take it.
     */
    private final Object lock = new Object();

    /**
     * openDatabase always uses this full path, not the bare name given to the superclass
     * constructor.
     */
    private static final String DB_PATH = PrivateFolderManager.INSTANCE.getVaultRoot() + "/.d2a8e82b6378b3c6ef10c69703e1711/.aa3fe682d587be7343595ea0630910.db";
    public static final Companion Companion = new Companion();

    public PrivateFolderDbHelper(Context context) {
        // Version 1. openDatabase calls onCreate itself whenever it has just created the file.
        super(context, ".aa3fe682d587be7343595ea0630910.db", null, 1);
    }

    public static final PrivateFolderDbHelper getInstance() {
        return instance;
    }

    public static final void setInstance(PrivateFolderDbHelper helper) {
        instance = helper;
    }

    /**
     * The item's parentPath goes into the path column, and the item's own path is left out because
     * it holds the row _id, which is used as the update key.
     */
    public final ContentValues toContentValues(FolderItem privateFolder) {
        ContentValues values = new ContentValues();

        values.put("path", privateFolder.getParentPath());
        values.put("file_name", privateFolder.getFileName());
        values.put("original_name", privateFolder.getOriginalName());
        values.put("parent_folder_name", privateFolder.getParentFolderName());
        values.put("parent_folder_path", privateFolder.getParentFolderPath());
        values.put("cover_image", privateFolder.getCoverImage());
        // Stored as 0 or 1; toFolderList reads it back with getInt(...) == 1.
        values.put("deleted", Boolean.valueOf(privateFolder.isDeleted()));

         return values;
    }

    /**
     * saveData uses this map to choose between insert and update. Items with a null parentPath are
     * skipped, and when two rows share a value the later row in query order wins.
     */
    public final Map<String, FolderItem> getFolderMapByPath() {
        Map<String, FolderItem> map = new HashMap<>();
        List privateFolders = getAllFolders();

        Iterator it = privateFolders.iterator();
        while (it.hasNext()) {
            FolderItem privateFolder = (FolderItem) it.next();
            String path = privateFolder.getParentPath();
            if (path != null) {
                map.put(path, privateFolder);
            }
        }
        return map;
    }

    public final Map<String, String> getFileNameToOriginalNameMap() {
        Cursor cursor = null;
        Map<String, String> map = new HashMap<>();                                              


        try {
            openDatabase();
            // Every row is read; a repeated file_name overwrites the earlier entry in the map.
            cursor = this.database.rawQuery("SELECT  * FROM private_folders", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                String originalName = cursor.getString(cursor.getColumnIndex("original_name"));
                map.put(fileName, originalName);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logError(e);
            // After the first disk I/O error the connection has been dropped, so the recursive
            // call reopens it and rereads from the start; the partial map from this attempt is
            // discarded.
            if (handleDiskIoError(e)) {
                return getFileNameToOriginalNameMap();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        releaseResources();
        return map;
    }

    /**
     * On any failure this returns an empty or partial list, with no disk-error retry.
     */
    public final List<FolderItem> getAllFolders() {
        Cursor cursor = null;
        List<FolderItem> privateFolders = new ArrayList<>();
        try {
            openDatabase();
            cursor = this.database.rawQuery("SELECT  * FROM private_folders", null);
            privateFolders = toFolderList(cursor);
            cursor.close();
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        releaseResources();
        return privateFolders;
    }

    public final List<FolderItem> getFoldersByParentPath(String parentPath) {
        Cursor cursor = null;
        List<FolderItem> privateFolders = new ArrayList<>();
        try {
            openDatabase();
            String selectQuery = "SELECT * FROM private_folders WHERE parent_folder_path=?";
            cursor = this.database.rawQuery(selectQuery, new String[]{parentPath});
            privateFolders = toFolderList(cursor);
            cursor.close();
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        releaseResources();
        return privateFolders;
    }

    /**
     * Makes sure the file exists and that a connection is open before any query.
     */
    public final void openDatabase() {
        boolean isCreating = false;
        // If the file is missing, it is created empty together with its directory, and isCreating
        // makes the code below drop any old connection and run onCreate so that the table exists.
        if (!databaseFileExists()) {
            try {
                File file = new File(DB_PATH);
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                // The failure is only printed; isCreating is still set, and openOrCreateDatabase
                // then tries the path itself.
                e.printStackTrace();
            }
            isCreating = true;
        }
        if (isCreating) {
            closeDatabaseConnection();
        }
        SQLiteDatabase sQLiteDatabase = this.database;
        // An open connection is reused as it is, which is the usual case after the first call.
        if (sQLiteDatabase != null) {
            if (sQLiteDatabase.isOpen()) {
                Logger.logInfo("DB is opening!");
                return;
            }
        }
        try {
            // onDatabaseCorrupt takes the place of the default corruption handling and only writes
            // a log entry.
            SQLiteDatabase openOrCreateDatabase = SQLiteDatabase.openOrCreateDatabase(DB_PATH, (SQLiteDatabase.CursorFactory) null, dbObj -> onDatabaseCorrupt(dbObj));
            this.database = openOrCreateDatabase;
            if (isCreating) {
                onCreate(openOrCreateDatabase);
            }
        } catch (Exception e2) {
            // If opening fails, database keeps its previous value, which may be null, and the
            // caller's next query then throws into its own catch block.
            e2.printStackTrace();
        }
    }

    /**
     * Upserts by parentPath: an item whose parentPath already has a row updates that row, and
     * every other item is inserted.
     */
    public final void saveData(List<FolderItem> data) {
        synchronized (this.lock) {
            try {
                // getFolderMapByPath opens the connection on its own, so this read needs no prior
                // openDatabase call.
                Map folderDbMapByPath = getFolderMapByPath();
                List insertBanks = new ArrayList();
                List<FolderItem> updateBanks = new ArrayList<>();
                for (FolderItem item : data) {
                    if (!folderDbMapByPath.containsKey(item.getParentPath())) {
                        insertBanks.add(item);
                    } else {
                        Object obj = folderDbMapByPath.get(item.getParentPath());
                        // Copies the stored _id into the incoming item so that the update's where
                        // clause matches. For example, a stored row with _id 7 and path /v/a/x
                        // makes an incoming item with parentPath /v/a/x take path "7" and update
                        // row 7.
                        item.setPath(((FolderItem) obj).getPath());
                        updateBanks.add(item);
                    }
                }
                openDatabase();
                List paths = new ArrayList();
                Iterator it = insertBanks.iterator();
                while (it.hasNext()) {
                    FolderItem privateFolder = (FolderItem) it.next();
                    Logger.logInfo("[saveData] insert PrivateFolder: " + privateFolder.getOriginalName());
                    this.database.insert("private_folders", null, toContentValues(privateFolder));
                    String parentPath = privateFolder.getParentPath();
                    // The event carries the directory that contains each parentPath, so /v/a/x
                    // adds /v/a; a path with no parent adds nothing, and repeated directories are
                    // added again.
                    File folderFile = new File(parentPath).getParentFile();
                    if (folderFile != null) {
                        String path = folderFile.getPath();
                        paths.add(path);
                    }
                }
                releaseResources();
                if (!updateBanks.isEmpty()) {
                    for (FolderItem item2 : updateBanks) {
                        this.database.update("private_folders", toContentValues(item2), "_id = ?", new String[]{item2.getPath()});
                        String parentPath2 = item2.getParentPath();
                        File folderFile2 = new File(parentPath2).getParentFile();
                        if (folderFile2 != null) {
                            String path2 = folderFile2.getPath();
                            paths.add(path2);
                        }
                    }
                }
                // Posted only after every write in this attempt succeeded; if an exception is
                // thrown, only a successful retry posts the event.
                EventMessage event = new EventMessage(EventType.PRIVATE_FOLDER_LIST_CHANGED);
                event.setPaths(paths);
                EventBus.getDefault().post(event);
            } catch (Exception e) {
                e.printStackTrace();
                // The retry runs while the lock is still held, which Java monitors allow because
                // they are reentrant. It rereads the map, so any rows the first attempt inserted
                // and kept are found by parentPath and updated.
                if (handleDiskIoError(e)) {
                    saveData(data);
                }
            } finally {
                releaseResources();
            }
        }
    }

    /**
     * Writes each item keyed by its own path. An empty path means the item has no row yet, so it
     * is inserted even if a row with the same parentPath exists; otherwise the row whose _id
     * equals path is updated.
     */
    public final void updateFolders(List<FolderItem> data) {
        synchronized (this.lock) {
            try {
                openDatabase();
                List paths = new ArrayList();
                for (FolderItem item : data) {
                    if (TextUtils.isEmpty(item.getPath())) {
                        this.database.insert("private_folders", null, toContentValues(item));
                        Logger.logInfo("[update] _id == null -> insert PrivateFolder: " + item.getOriginalName() + " - deleted: " + item.isDeleted());
                    } else {
                        this.database.update("private_folders", toContentValues(item), "_id = ?", new String[]{item.getPath()});
                        Logger.logInfo("[update] Update PrivateFolder: " + item.getOriginalName() + " - deleted: " + item.isDeleted());
                    }
                    String parentPath = item.getParentPath();
                    File folderFile = new File(parentPath).getParentFile();
                    if (folderFile != null) {
                        String path = folderFile.getPath();
                        paths.add(path);
                    }
                }
                releaseResources();
                EventMessage event = new EventMessage(EventType.PRIVATE_FOLDER_LIST_CHANGED);
                event.setPaths(paths);
                EventBus.getDefault().post(event);
            } catch (Exception e) {
                e.printStackTrace();
                if (handleDiskIoError(e)) {
                    updateFolders(data);
                }
            } finally {
                releaseResources();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // As an INTEGER PRIMARY KEY, _id is assigned by SQLite on insert; that value later becomes
        // FolderItem.path.
        db.execSQL("CREATE TABLE private_folders(_id INTEGER PRIMARY KEY,path TEXT,file_name TEXT,original_name TEXT,parent_folder_name TEXT,parent_folder_path TEXT,cover_image TEXT,deleted BOOLEAN)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration; an upgrade only writes a log entry.
        LogUtils.e("onUpgrade\noldVersion: " + oldVersion, "newVersion: " + newVersion);
    }

    /**
     * Reads from the first row to past the last and closes the cursor. If an exception is thrown,
     * the rows read so far are still returned.
     */
    private final List<FolderItem> toFolderList(Cursor cursor) {
        List<FolderItem> folders = new ArrayList<>();
        try {
            cursor.moveToFirst();
            int cnt = cursor.getCount();
            new StringBuilder().append("All data: ").append(cnt);
            while (true) {
                if (!(!cursor.isAfterLast())) {
                    break;
                }
                FolderItem privateFolder = new FolderItem();
                // This mirrors toContentValues in reverse: the row _id becomes the item's path,
                // and the path column becomes its parentPath.
                privateFolder.setPath(cursor.getString(cursor.getColumnIndex("_id")));
                privateFolder.setParentPath(cursor.getString(cursor.getColumnIndex("path")));
                privateFolder.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                privateFolder.setOriginalName(cursor.getString(cursor.getColumnIndex("original_name")));
                privateFolder.setParentFolderName(cursor.getString(cursor.getColumnIndex("parent_folder_name")));
                privateFolder.setParentFolderPath(cursor.getString(cursor.getColumnIndex("parent_folder_path")));
                privateFolder.setCoverImage(cursor.getString(cursor.getColumnIndex("cover_image")));
                privateFolder.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
                folders.add(privateFolder);
                privateFolder.getPath();
                privateFolder.getOriginalName();
                privateFolder.isDeleted();
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logError(e);
        }
        return folders;
    }

    // Does nothing; the connection is kept open between calls.
    public final void releaseResources() {
    }

    /**
     * Soft delete: sets deleted on each item and writes the items through updateFolders, which
     * takes the same lock again. Items with an empty path are therefore inserted as new deleted
     * rows, and no row is ever removed.
     */
    public final void markDeleted(List<FolderItem> data) {
        synchronized (this.lock) {
            try {
                for (FolderItem item : data) {
                    item.setDeleted(true);
                }
                updateFolders(data);
            } catch (Exception ex) {
                Logger.logError(ex);
            } finally {
                releaseResources();
            }
        }
    }

    /**
     * Sets database to null even if it was already closed, so the next openDatabase opens a new
     * connection.
     */
    public final void closeDatabaseConnection() {
        try {
            if (this.database != null) {
                if (this.database.isOpen()) {
                    this.database.close();
                }
            }
            this.database = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final void onDatabaseCorrupt(SQLiteDatabase dbObj) {
        LogUtils.e("openDatabase error onCorruption");
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the helper on the first call; later calls ignore their context and return the
         * existing instance.
         */
        public final PrivateFolderDbHelper getInstance(Context context) {
            if (PrivateFolderDbHelper.getInstance() == null) {
                PrivateFolderDbHelper.setInstance(new PrivateFolderDbHelper(context));
            }
            return PrivateFolderDbHelper.getInstance();
        }
    }

    // On the first disk I/O error, drops the connection and tells the caller to retry once.
    private final boolean handleDiskIoError(Exception ex) {
        // Recovery depends on the message text, so only exceptions whose message contains that
        // exact phrase start it, and only once.
        String message = ex.getMessage();
        if (!message.contains("SQLiteDiskIOException: disk I/O error") || this.recoveryInProgress) {
            return false;
        }
        this.recoveryInProgress = true;
        if (this.database != null) {
            this.database.close();
        }
        this.database = null;
        return true;
    }

    /**
     * Any exception during the check counts as a missing file, which makes openDatabase try to
     * create it.
     */
    private final boolean databaseFileExists() {
        try {
            File file = new File(DB_PATH);
            return file.isFile() && file.exists();
        } catch (Exception e) {
            return false;
        }
    }
}
