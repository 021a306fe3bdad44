/*
 * Maps EDownloadTag objects to the EDOWNLOAD_TAG table for greenDAO. createTable and dropTable
 * manage the table, bindValues fills statement parameters at ordinal plus one, readEntity reads
 * columns at offset plus ordinal, and updateKeyAfterInsert stores the generated id on the entity.
 * TAG is a NOT NULL text column, and no index is created.
 */
package com.braranor.browser.downloadprovider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "EDOWNLOAD_TAG".
 */
public class EDownloadTagDao extends AbstractDao<EDownloadTag, Long> {

    /**
     * The same name appears quoted in createTable and dropTable, which must change along with it.
     */
    public static final String TABLENAME = "EDOWNLOAD_TAG";

    /**
     * Properties of entity EDownloadTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the key and uses the boxed Long so it can be null before insert. Tag is a String
         * whose column is NOT NULL, while PrivacyId and Reserved1 map to nullable columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Tag = new Property(1, String.class, "tag", false, "TAG");
        public final static Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
        public final static Property PrivacyId = new Property(3, String.class, "privacyId", false, "PRIVACY_ID");
        public final static Property Reserved1 = new Property(4, String.class, "reserved1", false, "RESERVED1");
        public final static Property Reserved2 = new Property(5, int.class, "reserved2", false, "RESERVED2");
        public final static Property Reserved3 = new Property(6, long.class, "reserved3", false, "RESERVED3");
        /**
         * Reserved4 is stored in an INTEGER column as 1 or 0.
         */
        public final static Property Reserved4 = new Property(7, boolean.class, "reserved4", false, "RESERVED4");
    } ;


    public EDownloadTagDao(DaoConfig config) {
        super(config);
    }

    public EDownloadTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // When requested, IF NOT EXISTS makes a repeat call do nothing. The AUTOINCREMENT _id
        // gives each row inserted with a NULL id a fresh id.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"EDOWNLOAD_TAG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TAG\" TEXT NOT NULL ," + // 1: tag
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 2: createTime
                "\"PRIVACY_ID\" TEXT," + // 3: privacyId
                "\"RESERVED1\" TEXT," + // 4: reserved1
                "\"RESERVED2\" INTEGER NOT NULL ," + // 5: reserved2
                "\"RESERVED3\" INTEGER NOT NULL ," + // 6: reserved3
                "\"RESERVED4\" INTEGER NOT NULL );"); // 7: reserved4
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EDOWNLOAD_TAG\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings sets every parameter back to NULL before the entity's values are bound, so
     * skipped nullable fields are written as NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, EDownloadTag entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // tag is bound without a null check, matching its NOT NULL column, so it must be set
        // before any insert or update.
        stmt.bindString(2, entity.getTag());
        stmt.bindLong(3, entity.getCreateTime());

        String privacyId = entity.getPrivacyId();
        if (privacyId != null) {
            stmt.bindString(4, privacyId);
        }

        String reserved1 = entity.getReserved1();
        if (reserved1 != null) {
            stmt.bindString(5, reserved1);
        }
        stmt.bindLong(6, entity.getReserved2());
        stmt.bindLong(7, entity.getReserved3());
        stmt.bindLong(8, entity.getReserved4() ? 1L : 0L);
    }

    /**
     * Mirror of the DatabaseStatement overload for a raw SQLiteStatement; the two must be kept
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EDownloadTag entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTag());
        stmt.bindLong(3, entity.getCreateTime());

        String privacyId = entity.getPrivacyId();
        if (privacyId != null) {
            stmt.bindString(4, privacyId);
        }

        String reserved1 = entity.getReserved1();
        if (reserved1 != null) {
            stmt.bindString(5, reserved1);
        }
        stmt.bindLong(6, entity.getReserved2());
        stmt.bindLong(7, entity.getReserved3());
        stmt.bindLong(8, entity.getReserved4() ? 1L : 0L);
    }

    /**
     * Reads the key from the first column of this entity's block, giving null when that column is
     * NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EDownloadTag readEntity(Cursor cursor, int offset) {
        // Builds an entity from the 8 columns starting at offset. tag is read without an isNull
        // check because its column is NOT NULL. With offset 0, reserved4 comes from column 7 and
        // is true for any nonzero value.
        EDownloadTag entity = new EDownloadTag(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // tag
                cursor.getLong(offset + 2), // createTime
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // privacyId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // reserved1
                cursor.getInt(offset + 5), // reserved2
                cursor.getLong(offset + 6), // reserved3
                cursor.getShort(offset + 7) != 0 // reserved4
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the row, using the same column positions
     * as the constructor-based readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, EDownloadTag entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTag(cursor.getString(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setPrivacyId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReserved1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReserved2(cursor.getInt(offset + 5));
        entity.setReserved3(cursor.getLong(offset + 6));
        entity.setReserved4(cursor.getShort(offset + 7) != 0);
    }

    /**
     * Stores the rowid SQLite returned for the insert as the id, since for an INTEGER PRIMARY KEY
     * the two are the same value.
     */
    @Override
    protected final Long updateKeyAfterInsert(EDownloadTag entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key, as does an entity not yet inserted.
     */
    @Override
    public Long getKey(EDownloadTag entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null entity, and is true once an id has been assigned.
     */
    @Override
    public boolean hasKey(EDownloadTag entity) {
        return entity.getId() != null;
    }

    /**
     * Marks entities as changeable after creation, so AbstractDao can write their generated id
     * back.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
