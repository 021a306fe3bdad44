/*
 * Maps PrivacySpaceUser objects to the PRIVACY_SPACE_USER table through greenDAO's AbstractDao,
 * with three columns: an id key, a password string and an optional creation time. createTable and
 * dropTable run the schema SQL, the bindValues overloads write an entity into a prepared statement
 * by position, and readKey and readEntity read a cursor row back. Column order 0 to 2 must match
 * across Properties, the CREATE TABLE text, the bind indexes (one higher) and the cursor offsets.
 */
package com.braranor.browser.dataprovider.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

public class PrivacySpaceUserDao extends AbstractDao<PrivacySpaceUser, Long> {

    public static final String TABLENAME = "PRIVACY_SPACE_USER";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Password = new Property(1, String.class, "password", false, "PASSWORD");
        public final static Property CreateTime = new Property(2, Long.class, "createTime", false, "CREATE_TIME");
    }


    public PrivacySpaceUserDao(DaoConfig config) {
        super(config);
    }
    
    public PrivacySpaceUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on the INTEGER PRIMARY KEY makes SQLite hand out ids that are not reused
        // after rows are deleted; PASSWORD is NOT NULL and CREATE_TIME may be null.
        db.execSQL("CREATE TABLE " + constraint + "\"PRIVACY_SPACE_USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PASSWORD\" TEXT NOT NULL ," + // 1: password
                "\"CREATE_TIME\" INTEGER);"); // 2: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRIVACY_SPACE_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PrivacySpaceUser entity) {
        // Clearing before binding keeps a null createTime from inheriting the value bound for an
        // earlier entity on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, matching the NOT NULL PASSWORD column, so a password must be
        // set before insert.
        stmt.bindString(2, entity.getPassword());
 
        // createTime is a boxed Long, so null is stored as SQL NULL rather than 0.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PrivacySpaceUser entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement; the two must
        // stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getPassword());
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id at the given offset reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public PrivacySpaceUser readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+2; a NULL CREATE_TIME comes back as null, while password
        // is read without a check because its column is NOT NULL.
        PrivacySpaceUser entity = new PrivacySpaceUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // password
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // createTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PrivacySpaceUser entity, int offset) {
        // Refreshes an existing entity in place from the same column layout.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPassword(cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PrivacySpaceUser entity, long rowId) {
        // Writes the id SQLite assigned back into the entity after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PrivacySpaceUser entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PrivacySpaceUser entity) {
        // Needs a non-null entity; true once an id is present.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
