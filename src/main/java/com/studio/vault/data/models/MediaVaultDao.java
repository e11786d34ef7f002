/*
 * Maps MediaVault objects to rows of MEDIA_VAULT and back for greenDAO. Properties fixes each
 * field's column name and position. DaoMaster calls createTable and dropTable. The two bindValues
 * overloads fill an insert or update statement from an entity, and readKey and readEntity turn a
 * cursor row back into an id or an entity. Positions must agree everywhere: a property's ordinal
 * is its cursor offset, and its bind index is the ordinal plus one. After an insert, the generated
 * row id is written back into the entity, which marks it as stored.
 */
package com.studio.vault.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MEDIA_VAULT", in the form greenDAO's generator gives it for {@link MediaVault}.
 */
public class MediaVaultDao extends AbstractDao<MediaVault, Long> {

    /**
     * Read by greenDAO when it builds this DAO's configuration, so it must match the table name
     * createTable uses.
     */
    public static final String TABLENAME = "MEDIA_VAULT";

    /**
     * Properties of entity MediaVault.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with primary key true makes _id the key column, which readKey reads at offset
         * 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Can be used in query conditions such as Path.eq(value) to find a vault row by its unique
         * path.
         */
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property FolderName = new Property(3, String.class, "folderName", false, "FOLDER_NAME");
        public final static Property FolderPath = new Property(4, String.class, "folderPath", false, "FOLDER_PATH");
        public final static Property OriginalName = new Property(5, String.class, "originalName", false, "ORIGINAL_NAME");
        public final static Property OriginalPath = new Property(6, String.class, "originalPath", false, "ORIGINAL_PATH");
        public final static Property OriginalFolderName = new Property(7, String.class, "originalFolderName", false, "ORIGINAL_FOLDER_NAME");
        public final static Property OriginalFolderPath = new Property(8, String.class, "originalFolderPath", false, "ORIGINAL_FOLDER_PATH");
        public final static Property OriginalExtension = new Property(9, String.class, "originalExtension", false, "ORIGINAL_EXTENSION");
        /**
         * CreatedTime and Type use primitive classes, which is why bindValues and readEntity
         * handle them without null checks.
         */
        public final static Property CreatedTime = new Property(10, long.class, "createdTime", false, "CREATED_TIME");
        public final static Property Type = new Property(11, int.class, "type", false, "TYPE");
    }

    public MediaVaultDao(DaoConfig config) {
        super(config);
    }

    public MediaVaultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Empty when ifNotExists is false, so the statement reads CREATE TABLE "MEDIA_VAULT" and
        // throws if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals. AUTOINCREMENT keeps SQLite
        // from reusing an id after its row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_VAULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"PATH\" TEXT UNIQUE ," + // 2: path
                "\"FOLDER_NAME\" TEXT ," + // 3: folderName
                "\"FOLDER_PATH\" TEXT ," + // 4: folderPath
                "\"ORIGINAL_NAME\" TEXT ," + // 5: originalName
                "\"ORIGINAL_PATH\" TEXT ," + // 6: originalPath
                "\"ORIGINAL_FOLDER_NAME\" TEXT ," + // 7: originalFolderName
                "\"ORIGINAL_FOLDER_PATH\" TEXT ," + // 8: originalFolderPath
                "\"ORIGINAL_EXTENSION\" TEXT ," + // 9: originalExtension
                "\"CREATED_TIME\" INTEGER NOT NULL ," + // 10: createdTime
                "\"TYPE\" INTEGER NOT NULL);"); // 11: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, the statement becomes DROP TABLE IF EXISTS "MEDIA_VAULT". Dropping
        // it removes every stored row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_VAULT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaVault entity) {
        // The statement is reused, and a null field skips its bind. Without clearing first, that
        // parameter would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite receives NULL and AUTOINCREMENT assigns
        // the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String path = entity.getPath();
        // Bind index 3 is ordinal 2 plus one. Each string field follows the same rule, up to index
        // 10 for originalExtension.
        if (path != null) {
            stmt.bindString(3, path);
        }

        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(4, folderName);
        }

        String folderPath = entity.getFolderPath();
        if (folderPath != null) {
            stmt.bindString(5, folderPath);
        }

        String originalName = entity.getOriginalName();
        if (originalName != null) {
            stmt.bindString(6, originalName);
        }

        String originalPath = entity.getOriginalPath();
        if (originalPath != null) {
            stmt.bindString(7, originalPath);
        }

        String originalFolderName = entity.getOriginalFolderName();
        if (originalFolderName != null) {
            stmt.bindString(8, originalFolderName);
        }

        String originalFolderPath = entity.getOriginalFolderPath();
        if (originalFolderPath != null) {
            stmt.bindString(9, originalFolderPath);
        }

        String originalExtension = entity.getOriginalExtension();
        if (originalExtension != null) {
            stmt.bindString(10, originalExtension);
        }
        // Always bound, because primitives cannot be null, so an unset value is written as 0.
        stmt.bindLong(11, entity.getCreatedTime());
        // The int type is widened to long for bindLong. readEntity reads it back with getInt.
        stmt.bindLong(12, entity.getType());
    }

    /**
     * Same steps as the DatabaseStatement overload, but for Android's SQLiteStatement. A change to
     * one must be made to both, or the two paths will write different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaVault entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }

        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(4, folderName);
        }

        String folderPath = entity.getFolderPath();
        if (folderPath != null) {
            stmt.bindString(5, folderPath);
        }

        String originalName = entity.getOriginalName();
        if (originalName != null) {
            stmt.bindString(6, originalName);
        }

        String originalPath = entity.getOriginalPath();
        if (originalPath != null) {
            stmt.bindString(7, originalPath);
        }

        String originalFolderName = entity.getOriginalFolderName();
        if (originalFolderName != null) {
            stmt.bindString(8, originalFolderName);
        }

        String originalFolderPath = entity.getOriginalFolderPath();
        if (originalFolderPath != null) {
            stmt.bindString(9, originalFolderPath);
        }

        String originalExtension = entity.getOriginalExtension();
        if (originalExtension != null) {
            stmt.bindString(10, originalExtension);
        }
        stmt.bindLong(11, entity.getCreatedTime());
        stmt.bindLong(12, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, and it may be non-zero when
        // other columns come first. A NULL _id returns null rather than the 0 that getLong would
        // give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity through the 12-argument constructor. Every nullable column goes through
     * isNull, so NULL comes back as null rather than a default. Columns 10 and 11 are NOT NULL in
     * the table and are read directly.
     */
    @Override
    public MediaVault readEntity(Cursor cursor, int offset) {
        MediaVault entity = new MediaVault( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // folderName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // folderPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // originalName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // originalPath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // originalFolderName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // originalFolderPath
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // originalExtension
            cursor.getLong(offset + 10), // createdTime
            cursor.getInt(offset + 11) // type
        );
        return entity;
    }

    /**
     * Refreshes an existing entity in place, for example when reloading an object already held in
     * the identity scope. Field order and null handling match the other readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, MediaVault entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFolderName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFolderPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOriginalName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOriginalPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOriginalFolderName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOriginalFolderPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOriginalExtension(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreatedTime(cursor.getLong(offset + 10));
        entity.setType(cursor.getInt(offset + 11));
     }

    /**
     * Writes the SQLite row id into the entity so hasKey becomes true and later updates or deletes
     * target this row. For an INTEGER PRIMARY KEY, the row id and _id are the same value.
     */
    @Override
    protected final Long updateKeyAfterInsert(MediaVault entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MediaVault entity) {
        // A null entity gives a null key instead of throwing, unlike hasKey below.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaVault entity) {
        // Throws NullPointerException on a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
