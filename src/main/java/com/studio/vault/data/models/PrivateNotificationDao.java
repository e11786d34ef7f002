/*
 * Maps PrivateNotification objects to rows of PRIVATE_NOTIFICATION and back for greenDAO. It uses
 * the same layout rules as MediaVaultDao: a property's ordinal equals its cursor offset, and its
 * bind index is the ordinal plus one. After an insert, the row id is written into the entity. The
 * transient icon field has no column and is never bound or read.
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
 * DAO for table "PRIVATE_NOTIFICATION", in the form greenDAO's generator gives it for {@link PrivateNotification}.
 */
public class PrivateNotificationDao extends AbstractDao<PrivateNotification, Long> {

    /**
     * Read by greenDAO when it builds this DAO's configuration, so it must match the name
     * createTable uses.
     */
    public static final String TABLENAME = "PRIVATE_NOTIFICATION";

    /**
     * Properties of entity PrivateNotification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is the key column, which both readKey and getKey work on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        /**
         * TimeStamp and Count are primitives, so they are bound and read without null checks.
         */
        public final static Property TimeStamp = new Property(4, long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property Count = new Property(5, int.class, "count", false, "COUNT");
    }

    public PrivateNotificationDao(DaoConfig config) {
        super(config);
    }

    public PrivateNotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Empty when ifNotExists is false, so creating a table that already exists throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must follow the Properties ordinals 0 to 5.
        db.execSQL("CREATE TABLE " + constraint + "\"PRIVATE_NOTIFICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PACKAGE_NAME\" TEXT ," + // 1: packageName
                "\"TITLE\" TEXT ," + // 2: title
                "\"TEXT\" TEXT ," + // 3: text
                "\"TIME_STAMP\" INTEGER NOT NULL ," + // 4: timeStamp
                "\"COUNT\" INTEGER NOT NULL);"); // 5: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRIVATE_NOTIFICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PrivateNotification entity) {
        // Clears leftovers from the reused statement so that null fields are written as NULL, not
        // as the last entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, letting AUTOINCREMENT assign the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
        // Bind index 5 is the timeStamp ordinal 4 plus one, and count goes at 6.
        stmt.bindLong(5, entity.getTimeStamp());
        stmt.bindLong(6, entity.getCount());
    }

    /**
     * Same steps as the overload above, for Android's SQLiteStatement. Keep the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PrivateNotification entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
        stmt.bindLong(5, entity.getTimeStamp());
        stmt.bindLong(6, entity.getCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id rather than the 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Example: at offset 0, a row (7, "p", "t", "x", 1000, 3) becomes an entity with id 7,
     * timeStamp 1000 and count 3.
     */
    @Override
    public PrivateNotification readEntity(Cursor cursor, int offset) {
        PrivateNotification entity = new PrivateNotification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.getLong(offset + 4), // timeStamp
            cursor.getInt(offset + 5) // count
        );
        return entity;
    }

    /**
     * Overwrites every stored field of the given entity. The cached icon is left as it was.
     */
    @Override
    public void readEntity(Cursor cursor, PrivateNotification entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeStamp(cursor.getLong(offset + 4));
        entity.setCount(cursor.getInt(offset + 5));
     }

    /**
     * Sets the id to the new row id so hasKey becomes true. A later insert of the same object
     * binds that id again.
     */
    @Override
    protected final Long updateKeyAfterInsert(PrivateNotification entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PrivateNotification entity) {
        // A null entity yields null rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PrivateNotification entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
