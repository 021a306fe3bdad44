/*
 * Maps Geolocation objects to the GEOLOCATION table on top of greenDAO's AbstractDao, keyed by a
 * Long row id. Writing goes through bindValues, which fills statement parameters 1 to 4 in column
 * order. Reading goes through readKey and the two readEntity methods, which take cursor columns in
 * the same order, starting at a given offset. The column order in createTable, the Properties
 * ordinals, the bind indexes minus one and the cursor offsets must stay in step, so adding a
 * column means changing all four.
 */
package com.braranor.sumebrowser.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GEOLOCATION".
 */
public class GeolocationDao extends AbstractDao<Geolocation, Long> {

    public static final String TABLENAME = "GEOLOCATION";

    /**
     * Properties of entity Geolocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 marks _id as the primary key column. Each ordinal equals the cursor offset
         * that readEntity adds and is one less than the matching bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Origin = new Property(1, String.class, "origin", false, "ORIGIN");
        public final static Property Allow = new Property(2, boolean.class, "allow", false, "ALLOW");
        public final static Property Date = new Property(3, long.class, "date", false, "DATE");
    }

    public GeolocationDao(DaoConfig config) {
        super(config);
    }

    public GeolocationDao(DaoConfig config, BrowserDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GEOLOCATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"  + // 0: id
                "\"ORIGIN\" TEXT,"  + // 1: origin
                "\"ALLOW\" INTEGER NOT NULL,"  + // 2: allow
                "\"DATE\" INTEGER NOT NULL);"); // 3: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GEOLOCATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Geolocation entity) {
        // Bindings are cleared first, so a null id or origin is not replaced by the previous
        // entity's value but stays NULL. A NULL id then lets SQLite assign the next AUTOINCREMENT
        // row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String origin = entity.getOrigin();
        if (origin != null) {
            stmt.bindString(2, origin);
        }
        // The boolean is stored as 1 or 0 because the ALLOW column is INTEGER NOT NULL.
        stmt.bindLong(3, entity.getAllow() ? 1L : 0L);
        stmt.bindLong(4, entity.getDate());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Geolocation entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String origin = entity.getOrigin();
        if (origin != null) {
            stmt.bindString(2, origin);
        }
        stmt.bindLong(3, entity.getAllow() ? 1L : 0L);
        stmt.bindLong(4, entity.getDate());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Geolocation readEntity(Cursor cursor, int offset) {
        // Null id and origin columns become null fields. ALLOW reads back as true for any nonzero
        // value, so the 1 written by bindValues gives true.
        Geolocation entity = new Geolocation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // origin
            cursor.getShort(offset + 2) != 0, // allow
            cursor.getLong(offset + 3) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Geolocation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrigin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAllow(cursor.getShort(offset + 2) != 0);
        entity.setDate(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Geolocation entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so a later update or delete of the
        // same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Geolocation entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Geolocation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
