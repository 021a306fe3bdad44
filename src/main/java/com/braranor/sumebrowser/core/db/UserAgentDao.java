/*
 * Maps UserAgent objects to the USER_AGENT table on top of greenDAO's AbstractDao, keyed by a Long
 * row id. All three columns are nullable, so bindValues binds each one only when it is set, and
 * the readers turn NULL columns back into null fields. The column order in createTable, the
 * Properties ordinals, the bind indexes (ordinal plus one) and the cursor offsets read from the
 * given offset must match.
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
 * DAO for table "USER_AGENT".
 */
public class UserAgentDao extends AbstractDao<UserAgent, Long> {

    public static final String TABLENAME = "USER_AGENT";

    /**
     * Properties of entity UserAgent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property UserAgent = new Property(2, String.class, "userAgent", false, "USER_AGENT");
    }

    public UserAgentDao(DaoConfig config) {
        super(config);
    }

    public UserAgentDao(DaoConfig config, BrowserDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Neither text column has NOT NULL, which matches the null checks in bindValues and
        // readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_AGENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"  + // 0: id
                "\"TITLE\" TEXT,"  + // 1: title
                "\"USER_AGENT\" TEXT);"); // 2: userAgent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_AGENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserAgent entity) {
        // Resets every parameter to NULL, so a missing id, title or user agent is stored as NULL
        // rather than left over from a previous entity. A NULL _id gets the next AUTOINCREMENT
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String userAgent = entity.getUserAgent();
        if (userAgent != null) {
            stmt.bindString(3, userAgent);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserAgent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String userAgent = entity.getUserAgent();
        if (userAgent != null) {
            stmt.bindString(3, userAgent);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserAgent readEntity(Cursor cursor, int offset) {
        UserAgent entity = new UserAgent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userAgent
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserAgent entity, int offset) {
        // Refills an existing object in place from the same columns as the two-argument
        // readEntity. Every field is overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserAgent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserAgent entity, long rowId) {
        // Stores SQLite's new row id in the entity so later updates and deletes can address the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserAgent entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserAgent entity) {
        // Needs a non-null entity; false means the object has no row id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type may be updated.
        return true;
    }

}
