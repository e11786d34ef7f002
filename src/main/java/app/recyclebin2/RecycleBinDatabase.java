/*
 * Keeps the recycle bin entries in a SQLite table, one row per file, stored at a fixed path under
 * the vault root instead of the app's default database folder. A single shared instance comes from
 * Companion.getInstance. Each operation first calls openDatabase, which recreates the file and
 * table if the file is gone and otherwise reuses an open connection. Reads return either the list
 * of paths or a map from path to RecycleBinFile. Writes run under lock and then post
 * RECYCLE_BIN_ITEM_LIST_CHANGED on the default EventBus. A disk I/O error closes the connection
 * and permits a single retry.
 */
package app.recyclebin2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import com.blankj.utilcode.util.LogUtils;
import com.studio.vault.data.models.RecycleBinFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.vault.PrivateFolderManager;

import utils.Logger;

import events.EventType;

/**
 Version 1: init database
 */
public final class RecycleBinDatabase extends SQLiteOpenHelper {

    /**
     * Built once when the class loads, so it uses the vault root as it is at that moment.
     */
    private static final String DB_PATH = PrivateFolderManager.INSTANCE.getVaultRoot() + "/.dd31bf72240615fe316551e7c9bbad/.3a02b072cab864bf71100d903f10e3.db";

    /**
     * Set on the first disk I/O error and not reset anywhere in this class, so each instance
     * retries after such an error only once.
     */
    private boolean corrupted;
    /**
     * Shared connection used by every operation; it is null after closeDatabase or recovery.
     */
    private SQLiteDatabase database;

    @SuppressLint("StaticFieldLeak")
    private static RecycleBinDatabase instance;

    public static final Companion Companion = new Companion();

    public RecycleBinDatabase(Context context) {
        // The operations here open DB_PATH themselves and call onCreate by hand, so this name and
        // version do not choose where the rows live.
        super(context, ".3a02b072cab864bf71100d903f10e3.db", null, 1);
    }

    /**
     * The corruption handler only logs, leaving SQLite's own handling of the damaged file as it
     * is.
     */
    private static void logCorruption(SQLiteDatabase database) {
        LogUtils.e("openDatabase error onCorruption");
    }

    /**
     * Serialises insertItems and deleteItems; the read methods do not take this lock.
     */
    private final Object lock = new Object();

    /**
     * Recognises the error by its message text and returns true only the first time. It closes the
     * connection and nulls the field so the next openDatabase reopens the file.
     */
    private final boolean recoverFromDiskIoError(Exception e) {
        String message = e.getMessage();
        if (!message.contains("SQLiteDiskIOException: disk I/O error") || this.corrupted) {
            return false;
        }
        this.corrupted = true;

        if (this.database != null) {
            SQLiteClosable db = this.database;
            db.close();
        }
        this.database = null;

        return true;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the instance with the given context on the first call only; later contexts are
         * ignored.
         */
        public final RecycleBinDatabase getInstance(Context context) {
            if (null == RecycleBinDatabase.getInstance()) {
                RecycleBinDatabase.setInstance(new RecycleBinDatabase(context));
            }
            return RecycleBinDatabase.getInstance();
        }
    }

    public static final RecycleBinDatabase getInstance() {
        return instance;
    }

    public static final void setInstance(RecycleBinDatabase newInstance) {
        instance = newInstance;
    }

    /**
     * Any exception while checking is treated the same as the file being absent.
     */
    private final boolean databaseFileExists() {
        boolean exists = false;
        try {
            File file = new File(DB_PATH);
            if (file.isFile() && file.exists()) {
                exists = true;
            }
        } catch (Exception e) {
        }
        return exists;
    }

    /**
     * _id is left out, so SQLite assigns it on insert.
     */
    public final ContentValues toContentValues(RecycleBinFile recycleBinFile) {
        ContentValues cv = new ContentValues();
        cv.put("name", recycleBinFile.getName());
        cv.put("path", recycleBinFile.getPath());
        cv.put("vault_path", recycleBinFile.getVaultPath());
        cv.put("vault_folder_name", recycleBinFile.getVaultFolderName());
        cv.put("original_path", recycleBinFile.getOriginalPath());
        return cv;
    }

    public final void openDatabase() {
        boolean needInitDatabase = false;
        // When the file is missing, the parent folders and an empty file are created first, and
        // the method then falls through to open it and build the table.
        if (!databaseFileExists()) {
            try {
                File file = new File(DB_PATH);
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            needInitDatabase = true;
        }
        if (needInitDatabase) {
            // An existing connection points at a file that no longer exists, so it is closed and
            // the early return below is skipped.
            closeDatabase();
        }
        SQLiteDatabase db = this.database;
        if (db != null) {
            if (db.isOpen()) {
                Logger.debug("DB is opening!");
                return;
            }
        }
        try {
            // If opening fails, the error is only printed and database may stay null; the caller's
            // own try block then catches the failure on first use.
            this.database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, (SQLiteDatabase.CursorFactory) null, corruptedDb -> logCorruption(corruptedDb));
            if (needInitDatabase) {
                // The table is created only for a freshly made file; a file that exists without
                // the table is handled in getAllMappingData.
                onCreate(this.database);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void closeDatabase() {
        try {
            if (this.database != null) {
                SQLiteDatabase db = this.database;
                if (db.isOpen()) {
                    SQLiteClosable closable = this.database;
                    closable.close();
                }
            }
            this.database = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook, called after each operation.
     */
    public final void onOperationEnd() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recycle_bin(_id INTEGER PRIMARY KEY,name TEXT,path TEXT,vault_path TEXT,vault_folder_name TEXT,original_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs; at version 1 there is no migration.
        LogUtils.e("onUpgrade\noldVersion: " + oldVersion, "newVersion: " + newVersion);
    }

    /**
     * Collects the path column of every row, skipping nulls. On an error it returns whatever was
     * gathered, except after the first disk I/O error, when it calls itself once on the reopened
     * connection.
     */
    public final List<String> getAllPaths() {
        List<String> pathList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            SQLiteDatabase db = database;
            cursor = db.rawQuery("SELECT  * FROM recycle_bin", null);

            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                if (path != null) {
                    pathList.add(path);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
            if (recoverFromDiskIoError(e)) {
                return getAllPaths();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        onOperationEnd();
        return pathList;
    }

    /**
     * Builds a map keyed by path, so rows sharing a path collapse and the later row wins; for
     * example, two rows with "/a" leave only the second.
     */
    public final Map<String, RecycleBinFile> getAllMappingData() {
        Map<String, RecycleBinFile> data = new HashMap<>();
        Cursor cursor = null;
        try {
            openDatabase();

            SQLiteDatabase db = this.database;
            cursor = db.rawQuery("SELECT  * FROM recycle_bin", null);

            cursor.moveToFirst();
            Logger.debug("loadAllMappingData - size: " + cursor.getCount());
            while (!cursor.isAfterLast()) {
                try {
                    RecycleBinFile recycleBinFile = new RecycleBinFile();
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    recycleBinFile.set_id(id);
                    recycleBinFile.setName(cursor.getString(cursor.getColumnIndex("name")));
                    recycleBinFile.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    recycleBinFile.setVaultPath(cursor.getString(cursor.getColumnIndex("vault_path")));
                    recycleBinFile.setVaultFolderName(cursor.getString(cursor.getColumnIndex("vault_folder_name")));
                    recycleBinFile.setOriginalPath(cursor.getString(cursor.getColumnIndex("original_path")));
                    String path = recycleBinFile.getPath();
                    if (path != null) {
                        data.put(path, recycleBinFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException(e);

            String message = e.getMessage();
            // Creates the missing table so the next call works; this call still returns the empty
            // map, because the query failed before any row was read.
            if (message.contains("no such table: recycle_bin")) {
                SQLiteDatabase db = this.database;
                if (db != null) {
                    db.execSQL("CREATE TABLE recycle_bin(_id INTEGER PRIMARY KEY,name TEXT,path TEXT,vault_path TEXT,vault_folder_name TEXT,original_path TEXT)");
                }
            }
            if (recoverFromDiskIoError(e)) {
                return getAllMappingData();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        onOperationEnd();
        return data;
    }

    /**
     * Skips items whose path is already stored, but does not check duplicates within itemList
     * itself: two new items with the path "/x" are both inserted.
     */
    public final synchronized void insertItems(List<RecycleBinFile> itemList) {
        synchronized (lock) {
            try {
                List<String> allPaths = getAllPaths();
                List<RecycleBinFile> newItems = new ArrayList<>();

                for (RecycleBinFile recycleBinFile : itemList) {
                    if (!allPaths.contains(recycleBinFile.getPath())) {
                        newItems.add(recycleBinFile);
                    }
                }

                openDatabase();

                for (RecycleBinFile newItem : newItems) {
                    SQLiteDatabase db = this.database;
                    db.insert("recycle_bin", null, toContentValues(newItem));
                }
                onOperationEnd();
                // Posted after the insert loop even when every item was already present.
                EventBus.getDefault().post(EventType.RECYCLE_BIN_ITEM_LIST_CHANGED);
            } catch (Exception e) {
                e.printStackTrace();
                if (recoverFromDiskIoError(e)) {
                    // Retries once; re-entering lock from the same thread works because Java
                    // monitors are reentrant.
                    insertItems(itemList);
                }
            } finally {
                onOperationEnd();
            }
        }
    }

    /**
     * Deletes by _id, so items must carry the ids read back through getAllMappingData; unlike the
     * other operations, no disk I/O retry happens here.
     */
    public final void deleteItems(List<RecycleBinFile> itemList) {
        synchronized (lock) {
            try {
                List idList = new ArrayList();

                for (RecycleBinFile recycleBinFile : itemList) {
                    idList.add(recycleBinFile.get_id());
                }

                openDatabase();
                // one bound parameter per id
                String placeholders = TextUtils.join(", ", Collections.nCopies(idList.size(), "?"));

                SQLiteDatabase db = this.database;

                // For example, three ids give "DELETE FROM recycle_bin WHERE _id IN (?, ?, ?);",
                // with the ids bound in list order.
                String sql = String.format("DELETE FROM recycle_bin WHERE _id IN (%s);", placeholders);
                db.execSQL(sql, idList.toArray());
                onOperationEnd();
                EventBus.getDefault().post(EventType.RECYCLE_BIN_ITEM_LIST_CHANGED);
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                onOperationEnd();
            }
        }
    }
}
