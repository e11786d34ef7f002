/*
 * Keeps a SQLite table that maps each vault file's encoded name to the original path and type of
 * its source file. One shared instance comes from the static Companion, and the connection is
 * opened with openOrCreateDatabase on a fixed path under the vault root. loadMappings reads the
 * whole table into a map, saveData inserts only items whose key is not stored yet, and deleteData
 * removes rows by key. saveData and deleteData hold a shared lock, and a first disk I/O error
 * closes the connection so the running operation is tried once more.
 */
package app.privatefolder;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blankj.utilcode.util.LogUtils;

import utils.Logger;

import app.files.FileItem;
import app.lock.VaultImporter;
import app.vault.PrivateFolderManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PrivateFileDatabase extends SQLiteOpenHelper {

    /**
     * Created in the static block right after DB_PATH; getInstance goes through it.
     */
    public static final Companion companion;

    /**
     * Monitor held by saveData and deleteData so their read-then-write steps on this instance do
     * not interleave; loadMappings on its own does not take it.
     */
    private final Object lock;

    @SuppressLint({"StaticFieldLeak"})
    private static PrivateFileDatabase instance;
    /**
     * Absolute path of the database file, fixed when the class loads; openDatabase opens this path
     * and not the name passed to the superclass.
     */
    private final static String DB_PATH;

    /**
     * Connection set by openDatabase; null before the first open and again after closeDatabase or
     * a handled disk I/O error.
     */
    private SQLiteDatabase database;

    /**
     * Set by the first disk I/O error and cleared nowhere in this class, so each instance retries
     * at most once in its lifetime.
     */
    private  boolean corrupted;

    public PrivateFileDatabase(Context context) {
        super(context, ".aa3fe682587be352d95ea0630910.db", null, 1);
        this.lock = new Object();
    }


    /**
     * The key is the encoded name of the original file, the same value saveData looks up in
     * loadMappings, so a stored row is recognised when the same file is saved again.
     */
    private final ContentValues buildContentValues(FileItem data) {
        ContentValues values = new ContentValues();
        String encodeName = VaultImporter.encodeFileName(new File(data.getOriginalPath()));
        values.put("key", encodeName);
        values.put("original_path", data.getOriginalPath());
        values.put("file_type", data.getType());
        return values;
    }

    public static final PrivateFileDatabase getInstance(Context context) {
        return companion.obtain(context);
    }

    /**
     * When the file is missing it creates the parent folders and an empty file, drops any old
     * connection, opens the new file and creates the table. When the file exists and the
     * connection is open it returns at once, so calling it before every operation costs little.
     */
    private final void openDatabase() {
        boolean isCreated;
        if (!databaseFileExists()) {
            try {
                File dbFile = new File(DB_PATH);
                File file = dbFile.getParentFile();
                if (!file.exists()) {
                    file.mkdirs();
                }
                dbFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            isCreated = true;
        } else {
            isCreated = false;
        }
        // A connection to a file that was just recreated is stale, so it is closed first and the
        // isOpen check below then forces a new open.
        if (isCreated) {
            closeDatabase();
        }


        if (database != null) {
            if (database.isOpen()) {
                Logger.log("DB is opening!");
                return;
            }
        }
        try {
            database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null, sqLiteDatabase->{
                LogUtils.e("openDatabase error onCorruption");
            });
            // A freshly created file still needs its table
            if (isCreated) {
                onCreate(database);
            }
        } catch (Exception e) {
            // Open failures are only printed, and database keeps the value it had before the
            // attempt.
            e.printStackTrace();
        }

    }

    /**
     * True only for an existing regular file; any exception while checking gives false, and
     * openDatabase then treats the file as new.
     */
    private final boolean databaseFileExists() {
        boolean exists = false;
        try {
            File databaseFile = new File(DB_PATH);
            if (databaseFile.isFile() && databaseFile.exists()) {
                exists = true;
            }
        } catch (Exception e) {
        }
        return exists;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No constraint stops duplicate keys; saveData keeps them out by checking the stored keys
        // before inserting.
        db.execSQL("CREATE TABLE private_files(_id INTEGER PRIMARY KEY,key TEXT,original_path TEXT,file_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.e("onUpgrade\noldVersion: " + oldVersion, "newVersion: " + newVersion);
    }


    public final void endOperation() {
    }


    // On the first disk I/O error the connection is dropped so the caller can retry once
    private final boolean handleDiskIoError(Exception e) {
        String message = e.getMessage();
        // The match is on message text only; it returns true just once per instance, and the
        // caller then reruns the whole operation on a connection that openDatabase opens again.
        if (message.contains("SQLiteDiskIOException: disk I/O error")) {
            if (!corrupted) {
                corrupted = true;
                if (database != null) {
                    database.close();
                }
                database = null;
                return true;
            }
        }

        return false;
    }

    /**
     * With no open connection it only sets the field to null, so the next openDatabase opens a
     * fresh connection.
     */
    public final void closeDatabase() {
        try {
            if (database != null) {
                if (database.isOpen()) {
                    database.close();
                }
            }
            database = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint({"Range"})
    public final Map<String, String> loadMappings() {
        Map<String, String> mapping = new HashMap<>();
        openDatabase();
        Cursor cursor = null;
        try {
            try {
                SQLiteDatabase db = this.database;
                cursor = db.rawQuery("SELECT * FROM private_files", null);
                // On an empty result isAfterLast is already true after moveToFirst, so the loop
                // runs zero times and the map stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("original_path"));
                    mapping.put(key, value);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                String message = e.getMessage();
                if (message.contains("no such table: private_files")) {
                    SQLiteDatabase db = this.database;
                    if (db != null) {
                        db.execSQL("CREATE TABLE private_files(_id INTEGER PRIMARY KEY,key TEXT,original_path TEXT,file_type TEXT)");
                    }
                }
                if (handleDiskIoError(e)) {
                    // handleDiskIoError has set database to null, so the recursive call opens a
                    // new connection through openDatabase.
                    return loadMappings();
                }
                if (cursor != null) {
                    cursor.close();
                }
                endOperation();
                return mapping;
            }
            cursor.close();
            endOperation();
            return mapping;
        } finally {
            // This finally also runs after the early returns above, so the cursor may be closed a
            // second time here.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * An empty list is a no-op. Items whose key is already stored are skipped.
     */
    public final void saveData(List<FileItem> data) {
        if (data.isEmpty()) {
            return;
        }

        synchronized (lock){
            try {
                // Called under the lock; it opens the connection itself and recovers from a first
                // disk error on its own.
                Map<String, String> mapping = loadMappings();

                List<FileItem> insertMappingList = new ArrayList<>();
                for (FileItem item : data) {
                    // The key is computed as buildContentValues computes it, so this lookup
                    // matches the stored keys.
                    if (!mapping.containsKey(VaultImporter.encodeFileName(new File(item.getOriginalPath())))) {
                        insertMappingList.add(item);
                    }
                }
                openDatabase();
                for (FileItem item : insertMappingList) {
                    SQLiteDatabase db = this.database;
                    // Rows go in one at a time with no transaction, so an exception part way keeps
                    // the earlier rows. Two input items with the same key are both inserted,
                    // because only keys already stored are checked.
                    db.insert("private_files", null, buildContentValues(item));
                    Logger.log("[saveData] insert mapping:\nKEY: " + VaultImporter.encodeFileName(new File(item.getOriginalPath())) + "\nORIGINAL_PATH: " + item.getOriginalPath() + "\nTYPE: " + item.getType());
                }
                endOperation();
            } catch (Exception e) {
                e.printStackTrace();
                if (handleDiskIoError(e)) {
                    // The retry enters the same monitor again on this thread, which Java allows,
                    // and it reloads the mapping, so rows inserted before the error are skipped.
                    saveData(data);
                }
            } finally {
                endOperation();
            }
        }

    }

    /**
     * Each key is the file name of the item's parent path, and items without a parent path add no
     * key. More than one key builds one IN delete; otherwise a single equality delete runs on
     * keys.get(0).
     */
    public final void deleteData(List<FileItem> data) {
        synchronized (lock){
            try{
                ArrayList<String> keys = new ArrayList<>();
                for (FileItem item : data) {
                    String parentPath = item.getParentPath();
                    if (parentPath != null) {
                        // The key is the vault file's name, as listItems looks it up.
                        String key = new File(parentPath).getName();
                        keys.add(key);
                    }
                }
                openDatabase();
                if (keys.size() > 1) {
                    StringBuilder sb = new StringBuilder();
                    // For keys a and b this builds 'a', 'b', and the statement becomes DELETE FROM
                    // private_files WHERE key IN ('a', 'b');.
                    for (String str : keys) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append("'");
                        sb.append(str);
                        sb.append("'");
                    }
                    SQLiteDatabase db = this.database;
                    // Arrays.copyOf only wraps the joined string as the single format argument.
                    String sql = String.format("DELETE FROM private_files WHERE key IN (%s);", Arrays.copyOf(new Object[]{sb.toString()}, 1));
                    db.execSQL(sql);
                } else {
                    SQLiteDatabase db = this.database;
                    String sql = String.format("DELETE FROM private_files WHERE key = '%s'", Arrays.copyOf(new Object[]{keys.get(0)}, 1));
                    db.execSQL(sql);
                }
                endOperation();
            }catch (Exception e){
                // Errors are only logged; unlike saveData and loadMappings, there is no disk I/O
                // retry.
                Logger.error(e);
            }finally{
                endOperation();
            }
        }


    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The first call builds the instance from its context; later calls ignore their context
         * and return the stored instance.
         */
        public final PrivateFileDatabase obtain(Context context) {
            if (PrivateFileDatabase.getInstanceOrNull() == null) {
                PrivateFileDatabase.setInstance(new PrivateFileDatabase(context));
            }
            return PrivateFileDatabase.getInstanceOrNull();
        }
    }

    public static final PrivateFileDatabase getInstanceOrNull() {
        return instance;
    }

    /**
     * Replaces the shared instance that obtain returns from then on.
     */
    public static final void setInstance(PrivateFileDatabase databaseInstance) {
        instance = databaseInstance;
    }

    static {
        // The vault root is read once, when the class loads, so later changes to it do not move
        // the database.
        DB_PATH = PrivateFolderManager.INSTANCE.getVaultRoot() + "/.d2a8e82b6378b3c6ef22e71c69703e11711/.aa3fe682587be352d95ea0630910.db";
        companion = new Companion();
    }
}
