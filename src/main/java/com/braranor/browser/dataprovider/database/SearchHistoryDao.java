/*
 * Maps SearchHistory objects to the SEARCH_HISTORY table through greenDAO's AbstractDao: an id
 * key, a keyword, an optional creation time and an optional privacy id. createTable and dropTable
 * run the schema SQL, the bindValues overloads write an entity into a prepared statement, and
 * readKey and readEntity read a cursor row back. Column positions 0 to 3 stay in the same order in
 * Properties, the SQL, the bind indexes (one higher) and the cursor offsets.
 */
package com.braranor.browser.dataprovider.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

public class SearchHistoryDao extends AbstractDao<SearchHistory, Long> {

    public static final String TABLENAME = "SEARCH_HISTORY";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Keyword = new Property(1, String.class, "keyword", false, "KEYWORD");
        public final static Property Created = new Property(2, Long.class, "created", false, "CREATED");
        public final static Property PrivacyId = new Property(3, String.class, "privacyId", false, "PRIVACY_ID");
    }


    public SearchHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public SearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" as INTEGER PRIMARY KEY is SQLite's rowid, so an insert without an id gets one
        // assigned; KEYWORD is NOT NULL, while CREATED and PRIVACY_ID may be null.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEYWORD\" TEXT NOT NULL ," + // 1: keyword
                "\"CREATED\" INTEGER," + // 2: created
                "\"PRIVACY_ID\" TEXT);"); // 3: privacyId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchHistory entity) {
        // Clearing first keeps a null created or privacyId from inheriting a prior entity's bound
        // value on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, matching the NOT NULL KEYWORD column, so a keyword must be
        // set before insert.
        stmt.bindString(2, entity.getKeyword());
 
        // created is a boxed Long, so null is stored as SQL NULL rather than 0.
        Long created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(3, created);
        }
 
        String privacyId = entity.getPrivacyId();
        if (privacyId != null) {
            stmt.bindString(4, privacyId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchHistory entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement; the two must
        // stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getKeyword());
 
        Long created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(3, created);
        }
 
        String privacyId = entity.getPrivacyId();
        if (privacyId != null) {
            stmt.bindString(4, privacyId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public SearchHistory readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+3; with offset 4, keyword comes from column 5 and
        // privacyId from column 7. keyword is read without a check because its column is NOT NULL.
        SearchHistory entity = new SearchHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // keyword
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // created
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // privacyId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
        // Refreshes an existing entity in place from the same column layout.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeyword(cursor.getString(offset + 1));
        entity.setCreated(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPrivacyId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SearchHistory entity, long rowId) {
        // Writes the SQLite rowid back into the entity, so an entity inserted with a null id
        // carries its new id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SearchHistory entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SearchHistory entity) {
        // Needs a non-null entity; true once an id is present.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
