/*
 * Maps AppEntity to the APP_ENTITY table column by column; Properties gives each column's index,
 * Java name and SQL name. Writing goes through bindValues, whose parameter positions are the
 * column index plus one. Reading goes through readEntity at a cursor offset, so a row whose
 * columns start past index 0 can also be read. The key is _id, and after an insert
 * updateKeyAfterInsert stores the new row id in the entity. Properties, createTable, both
 * bindValues and both readEntity must keep the same column order.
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
 * DAO for table "APP_ENTITY", in the form greenDAO's generator gives it for {@link AppEntity}.
 */
public class AppEntityDao extends AbstractDao<AppEntity, Long> {

    public static final String TABLENAME = "APP_ENTITY";

    /**
     * Properties of entity AppEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 is the primary key, marked by the true argument. Its SQL name is _id, unlike the
         * upper-case names of the other columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property AppType = new Property(3, int.class, "appType", false, "APP_TYPE");
        public final static Property NeedLock = new Property(4, boolean.class, "needLock", false, "NEED_LOCK");
        public final static Property Priority = new Property(5, int.class, "priority", false, "PRIORITY");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
    }

    public AppEntityDao(DaoConfig config) {
        super(config);
    }

    public AppEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields become NOT NULL columns, while the boxed id and the strings may be
        // NULL. needLock is stored as an INTEGER, 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"PACKAGE_NAME\" TEXT ," + // 2: packageName
                "\"APP_TYPE\" INTEGER NOT NULL ," + // 3: appType
                "\"NEED_LOCK\" INTEGER NOT NULL ," + // 4: needLock
                "\"PRIORITY\" INTEGER NOT NULL ," + // 5: priority
                "\"DESCRIPTION\" TEXT);"); // 6: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, execSQL fails when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppEntity entity) {
        // Bindings are cleared first so a reused statement carries nothing from the last entity. A
        // null field then leaves its parameter unbound, which SQLite treats as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so the AUTOINCREMENT key lets the database choose the row
            // id.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }
        stmt.bindLong(4, entity.getAppType());
        // true is written as 1 and false as 0. readEntity turns any non-zero value back into true.
        stmt.bindLong(5, entity.isNeedLock() ? 1L: 0L);
        stmt.bindLong(6, entity.getPriority());

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppEntity entity) {
        // Same bindings as the DatabaseStatement overload, for the plain SQLiteStatement path; the
        // two overloads must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }
        stmt.bindLong(4, entity.getAppType());
        stmt.bindLong(5, entity.isNeedLock() ? 1L: 0L);
        stmt.bindLong(6, entity.getPriority());

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, and a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppEntity readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull, since getLong on NULL would give 0 and look
        // like a real id. The NOT NULL columns are read directly.
        AppEntity entity = new AppEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packageName
            cursor.getInt(offset + 3), // appType
            cursor.getShort(offset + 4) != 0, // needLock
            cursor.getInt(offset + 5), // priority
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // description
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppEntity entity, int offset) {
        // Overwrites every field of an existing entity, setting a field to null where its column
        // is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppType(cursor.getInt(offset + 3));
        entity.setNeedLock(cursor.getShort(offset + 4) != 0);
        entity.setPriority(cursor.getInt(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    @Override
    protected final Long updateKeyAfterInsert(AppEntity entity, long rowId) {
        // If inserting an entity with a null id returns row id 17, the entity's id becomes 17, so
        // later updates and deletes find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppEntity entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppEntity entity) {
        // Unlike getKey, this calls a method on entity, so the argument must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
