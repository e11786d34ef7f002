/*
 * Keeps a SQLite table that maps a hashed key for each vaulted media file to its original path,
 * name and video flag. Callers get one shared instance through getOrCreate, then call saveData,
 * deleteData, loadAll or getMediaObj. Each of these opens the connection on demand through
 * openDatabase, which also creates the file and table the first time. saveData and deleteData
 * serialize on a private lock, and all methods share the single database handle. A disk I/O
 * failure closes and drops that handle once, so the failed operation can retry on a fresh
 * connection.
 */
package jalnozo;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.lock.VaultImporter;
import app.vault.PrivateFolderManager;

import com.blankj.utilcode.util.LogUtils;
import com.studio.vault.data.models.MediaObj;
import com.studio.vault.data.models.MediaVault;

import common.CollectionUtils;
import utils.Logger;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class VaultDatabase extends SQLiteOpenHelper {
    public static final Companion companion = new Companion();
    @SuppressLint("StaticFieldLeak")
    private static VaultDatabase instance;
    private SQLiteDatabase database;
    /**
     * Monitor for saveData and deleteData. Java monitors are reentrant, so saveData can call
     * itself while holding it.
     */
    private final Object lock;
    /**
     * Set on the first disk I/O error and never cleared, so handleDiskError allows at most one
     * reopen-and-retry for each instance.
     */
    private boolean ioErrorReported;
    /**
     * File that openDatabase opens directly. The name passed to the SQLiteOpenHelper constructor
     * is not used to locate it.
     */
    private static final String databasePath = PrivateFolderManager.INSTANCE.getVaultRoot() + "/.d2a8e821412b6378b3c688ef22e71c69703e11711/.aa3fe682587be352d98hjd0825ea0630910.db";

    public VaultDatabase(Context context) {
        super(context, ".aa3fe682587be352d98hjd0825ea0630910.db", (SQLiteDatabase.CursorFactory) null, 1);
        this.lock = new Object();
    }

    public final void deleteData(List<? extends MediaVault> data) {
        synchronized (lock) {
            try {
                // A set, so several entries with the same original path yield one key and one
                // placeholder.
                HashSet keySet = new HashSet<>();
                Iterator iterator = data.iterator();
                while (iterator.hasNext()) {
                    String key = computePathKey(new File(((MediaVault) iterator.next()).getOriginalPath()));
                    if (key != null) {
                        keySet.add(key);
                    }
                }
                openDatabase();
                // For several keys, builds one IN clause with a placeholder per key. For example,
                // three keys produce "DELETE FROM media_vault WHERE key IN (?, ?, ?);" bound to
                // the three values.
                if (keySet.size() > 1) {
                    StringBuilder placeholders = new StringBuilder();
                    Iterator<String> keyIterator = keySet.iterator();
                    while (keyIterator.hasNext()) {
                        keyIterator.next();
                        if (placeholders.length() > 0) {
                            placeholders.append(", ");
                        }
                        placeholders.append("?");
                    }
                    SQLiteDatabase db = this.database;
                    String sql = String.format("DELETE FROM media_vault WHERE key IN (%s);", Arrays.copyOf(new Object[]{placeholders.toString()}, 1));
                    db.execSQL(sql, keySet.toArray());
                } else {
                    SQLiteDatabase db = this.database;
                    db.execSQL("DELETE FROM media_vault WHERE key = ?", new Object[]{CollectionUtils.first(keySet)});
                }
                finishTransaction();
            } catch (Exception e) {
                Logger.logError(e);
            } finally {
                finishTransaction();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No schema migration happens here; an upgrade is only logged.
        LogUtils.e("onUpgrade\noldVersion: " + oldVersion, "newVersion: " + newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table used by every other method; loadAll and openDatabase issue the same statement when
        // the table is missing.
        db.execSQL("CREATE TABLE media_vault(_id INTEGER PRIMARY KEY,key TEXT,original_media_path TEXT,original_media_name TEXT,original_media_type INTEGER)");
    }

    /**
     * Returns null when the key cannot be computed, and saveData then skips that entry. The type
     * column stores 1 for video and 0 otherwise, matching the check in loadAll.
     */
    private final ContentValues buildValues(MediaVault mediaVault) {
        File originFile = new File(mediaVault.getOriginalPath());
        String key = computePathKey(originFile);
        if (key == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("original_media_path", originFile.getPath());
        values.put("original_media_name", originFile.getName());
        values.put("original_media_type", mediaVault.isVideo() ? 1 : 0);
        return values;
    }

    /**
     * Hashes the encoded absolute parent path joined by "_" to the encoded file name. This is the
     * key written by saveData and matched by deleteData. Any exception yields null.
     */
    private final String computePathKey(File file) {
        String key = null;
        try {
            File parentFile = file.getParentFile();
            String parentPath = parentFile != null ? parentFile.getAbsolutePath() : null;
            String rawKey = VaultImporter.encodeName(parentPath) + "_" + VaultImporter.encodeFileName(file);
            key = CollectionUtils.hash(rawKey);
        } catch (Exception e) {
        }
        return key;
    }

    /**
     * Hashes only the parent folder name joined by "_" to the file name, so the full path does not
     * affect it. getMediaObj looks rows up with this key. Any exception yields null.
     */
    private final String computeNameKey(File file) {
        String key = null;
        try {
            File parentFile = file.getParentFile();
            String parentName = parentFile != null ? parentFile.getName() : null;
            String rawKey = parentName + "_" + file.getName();
            key = CollectionUtils.hash(rawKey);
        } catch (Exception e) {
        }
        return key;
    }

    /**
     * Returns true only for the first exception whose message contains the disk I/O text. It
     * closes and nulls the handle so the caller's retry makes openDatabase reconnect. All later
     * calls return false, which stops retries from recursing without end.
     */
    private final boolean handleDiskError(Exception exception) {
        String message = exception.getMessage();
        if (message != null && StringsKt.contains(message, "SQLiteDiskIOException: disk I/O error", false) && !ioErrorReported) {
            ioErrorReported = true;
            if (database != null) {
                SQLiteDatabase currentDb = database;
                currentDb.close();
            }
            database = null;
            return true;
        }
        return false;
    }

    /**
     * Loads the whole table on each call and looks up the name-based key. Returns null when the
     * key cannot be computed or has no row.
     */
    public final MediaObj getMediaObj(File vaultFile) {
        String key = computeNameKey(vaultFile);
        if (key != null) {
            Map allData = loadAll();
            if (allData.containsKey(key)) {
                return (MediaObj) allData.get(key);
            }
        }
        return null;
    }

    @SuppressLint("Range")
    public final Map<String, MediaObj> loadAll() {
        Map<String, MediaObj> result = new HashMap<>();
        openDatabase();

        Cursor cursor = null;
        try {
            SQLiteDatabase currentDb = database;
            cursor = currentDb.rawQuery("SELECT * FROM media_vault", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String key = cursor.getString(cursor.getColumnIndex("key"));
                String originalPath = cursor.getString(cursor.getColumnIndex("original_media_path"));
                String originalName = cursor.getString(cursor.getColumnIndex("original_media_name"));
                int originalType = cursor.getInt(cursor.getColumnIndex("original_media_type"));
                if (key != null) {
                    result.put(key, new MediaObj(originalName, originalPath, originalType == 1));
                }
                cursor.moveToNext();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            String message = exception.getMessage();
            // A missing table is recreated so that later calls can succeed, but this call still
            // returns what it has, usually an empty map.
            if (message != null && StringsKt.contains(message, "no such table: media_vault", false) && database != null) {
                SQLiteDatabase currentDb = database;
                currentDb.execSQL("CREATE TABLE media_vault(_id INTEGER PRIMARY KEY,key TEXT,original_media_path TEXT,original_media_name TEXT,original_media_type INTEGER)");
            }
            // After a first disk I/O error the handle is dropped and the whole load runs again on
            // a new connection.
            if (handleDiskError(exception)) {
                return loadAll();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        finishTransaction();
        return result;
    }

    public final void saveData(List<? extends MediaVault> data) {
        // An empty list returns before taking the lock or touching the database.
        if (data.isEmpty()) {
            return;
        }

        synchronized (lock) {
            try {
                // Existing keys are read once, up front. Two entries with the same original path
                // in one list are both missing from this snapshot, so both get inserted.
                Map allData = loadAll();
                List<MediaVault> missingRows = new ArrayList<>();
                for (MediaVault mediaVault : data) {
                    if (!allData.containsKey(computePathKey(new File(mediaVault.getOriginalPath())))) {
                        missingRows.add(mediaVault);
                    }
                }
                openDatabase();
                for (MediaVault mediaVault : missingRows) {
                    ContentValues contentValues = buildValues(mediaVault);
                    if (contentValues != null) {
                        SQLiteDatabase currentDb = database;
                        currentDb.insert("media_vault", null, contentValues);

                        Object key = contentValues.get("key");
                        String originalPath = mediaVault.getOriginalPath();
                        int type = mediaVault.getType();
                        Logger.log("[saveData] insert mapping:\nKEY: " + key + "\nORIGINAL_PATH: " + originalPath + "\nTYPE: " + type);
                    }
                }
                finishTransaction();
            } catch (Exception exception) {
                exception.printStackTrace();
                // Retries the entire save once after a first disk I/O error. The filtering against
                // loadAll keeps rows that were already inserted from being written again.
                if (handleDiskError(exception)) {
                    saveData(data);
                }
            } finally {
                finishTransaction();
            }
        }
    }

    /**
     * Ensures the handle is open. If the database file is missing, it creates the parent folders
     * and an empty file, closes any old handle, opens the new file and runs onCreate to add the
     * table. An already open handle is reused as is. Open failures are only printed, which leaves
     * database null.
     */
    private final void openDatabase() {
        boolean createDatabase = false;
        if (!databaseExists()) {
            createDatabase = true;
            try {
                File dbFile = new File(databasePath);
                File parentDir = dbFile.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                dbFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (createDatabase) {
            closeDatabase();
        }
        if (database != null) {
            SQLiteDatabase currentDb = database;
            if (currentDb.isOpen()) {
                Logger.log("DB is opening!");
                return;
            }
        }
        try {
            // The corruption handler passed here only logs the event.
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null, VaultDatabase::onCorruption);
            if (createDatabase) {
                SQLiteDatabase openedDb = database;
                onCreate(openedDb);
            }
        } catch (Exception openError) {
            openError.printStackTrace();
        }
    }

    private static final void onCorruption(SQLiteDatabase corruptedDb) {
        LogUtils.e("openDatabase error onCorruption");
    }

    /**
     * Nulls the handle even when it was already closed, so the next openDatabase opens a fresh
     * one.
     */
    public final void closeDatabase() {
        try {
            if (database != null) {
                SQLiteDatabase currentDb = database;
                if (currentDb.isOpen()) {
                    SQLiteDatabase openDb = database;
                    openDb.close();
                }
            }
            database = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean databaseExists() {
        try {
            File target = new File(databasePath);
            // isFile already implies existence, so a directory at this path counts as absent.
            return target.isFile() && target.exists();
        } catch (Exception e) {
            return false;
        }
    }

    public final void finishTransaction() {
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the shared instance lazily on first use. Later calls return that same instance
         * and ignore the context they pass.
         */
        public final VaultDatabase getOrCreate(Context context) {
            if (VaultDatabase.getInstance() == null) {
                VaultDatabase.setInstance(new VaultDatabase(context));
            }
            return VaultDatabase.getInstance();
        }
    }

    public static final VaultDatabase getOrCreate(Context context) {
        return companion.getOrCreate(context);
    }

    public static final VaultDatabase getInstance() {
        return VaultDatabase.instance;
    }

    public static final void setInstance(VaultDatabase vaultDatabase) {
        VaultDatabase.instance = vaultDatabase;
    }
}
