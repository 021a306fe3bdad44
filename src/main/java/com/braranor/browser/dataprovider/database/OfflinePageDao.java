/*
 * Maps OfflinePage objects to rows of the OFFLINE_PAGE SQLite table for greenDAO's AbstractDao,
 * which calls the methods here. The static createTable and dropTable run the schema SQL. The
 * bindValues overloads copy an entity's fields into a prepared statement by position, and readKey
 * and the readEntity overloads turn a cursor row back into a key or an entity. Column positions 0
 * to 6 in Properties, the CREATE TABLE text, the bind indexes (one higher) and the cursor offsets
 * must stay in the same order, so adding or moving a column means editing all of them together.
 */
package com.braranor.browser.dataprovider.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

public class OfflinePageDao extends AbstractDao<OfflinePage, Long> {

    /**
     * Table name for greenDAO; the SQL strings below repeat it as quoted literals rather than
     * reading this constant, so a rename has to touch both.
     */
    public static final String TABLENAME = "OFFLINE_PAGE";

    public static class Properties {
        /**
         * Only Id has the fourth argument true, marking it as the primary key, and it maps to the
         * "_id" column while the rest use upper-case column names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileSize = new Property(3, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Created = new Property(4, long.class, "created", false, "CREATED");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property PrivacyId = new Property(6, String.class, "privacyId", false, "PRIVACY_ID");
    }


    public OfflinePageDao(DaoConfig config) {
        super(config);
    }
    
    public OfflinePageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passing ifNotExists true lets this run on a database that already has the table without
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" as INTEGER PRIMARY KEY makes it SQLite's rowid, so an insert with no id bound gets
        // a new id from SQLite; FILE_NAME, FILE_PATH, FILE_SIZE and CREATED are NOT NULL while URL
        // and PRIVACY_ID may be null.
        db.execSQL("CREATE TABLE " + constraint + "\"OFFLINE_PAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE_NAME\" TEXT NOT NULL ," + // 1: fileName
                "\"FILE_PATH\" TEXT NOT NULL ," + // 2: filePath
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 3: fileSize
                "\"CREATED\" INTEGER NOT NULL ," + // 4: created
                "\"URL\" TEXT," + // 5: url
                "\"PRIVACY_ID\" TEXT);"); // 6: privacyId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_PAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OfflinePage entity) {
        // Clearing first matters because a prepared statement can be reused for several entities:
        // without it, a null url or privacyId would keep the previous entity's value instead of
        // binding NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite picks the rowid, and
        // updateKeyAfterInsert then writes it back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // fileName and filePath are bound with no null check, so they are expected to be set,
        // matching their NOT NULL columns.
        stmt.bindString(2, entity.getFileName());
        stmt.bindString(3, entity.getFilePath());
        stmt.bindLong(4, entity.getFileSize());
        stmt.bindLong(5, entity.getCreated());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String privacyId = entity.getPrivacyId();
        if (privacyId != null) {
            stmt.bindString(7, privacyId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OfflinePage entity) {
        // Same bindings as the DatabaseStatement overload above, for the platform SQLiteStatement;
        // the two must be kept identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getFileName());
        stmt.bindString(3, entity.getFilePath());
        stmt.bindLong(4, entity.getFileSize());
        stmt.bindLong(5, entity.getCreated());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String privacyId = entity.getPrivacyId();
        if (privacyId != null) {
            stmt.bindString(7, privacyId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; a NULL _id reads as null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public OfflinePage readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+6 in table order; with offset 2, for example, id
        // comes from column 2 and privacyId from column 8. Only id, url and privacyId are
        // null-checked, since the other four columns are NOT NULL.
        OfflinePage entity = new OfflinePage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // fileName
            cursor.getString(offset + 2), // filePath
            cursor.getLong(offset + 3), // fileSize
            cursor.getLong(offset + 4), // created
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // privacyId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OfflinePage entity, int offset) {
        // Fills an existing entity in place, using the same column layout as the constructor-based
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.getString(offset + 1));
        entity.setFilePath(cursor.getString(offset + 2));
        entity.setFileSize(cursor.getLong(offset + 3));
        entity.setCreated(cursor.getLong(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPrivacyId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(OfflinePage entity, long rowId) {
        // Stores the rowid SQLite assigned on insert in the entity, so an entity inserted with a
        // null id carries its new id afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OfflinePage entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(OfflinePage entity) {
        // Needs a non-null entity; true only once an id has been assigned.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that rows of this table may be updated in place.
        return true;
    }
    
}
