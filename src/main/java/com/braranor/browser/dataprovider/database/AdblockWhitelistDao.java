/*
 * A greenDAO data-access class that maps AdblockWhitelist entities to the ADBLOCK_WHITELIST table,
 * with columns _id, HOST, URL, TIME and USER_ADD. It can create and drop the table, bind an
 * entity's fields into insert and update statements, and read rows back from a cursor. greenDAO's
 * AbstractDao calls these hooks; bind positions are 1-based and cursor reads are 0-based relative
 * to an offset. After an insert, the generated row id is written back into the entity.
 */
package com.braranor.browser.dataprovider.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "ADBLOCK_WHITELIST".
*/
public class AdblockWhitelistDao extends AbstractDao<AdblockWhitelist, Long> {

    public static final String TABLENAME = "ADBLOCK_WHITELIST";

    /**
     * Properties of entity AdblockWhitelist.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its column ordinal, which must match both the
         * CREATE TABLE order and the offset+n indices used in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Host = new Property(1, String.class, "host", false, "HOST");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
        public final static Property UserAdd = new Property(4, boolean.class, "userAdd", false, "USER_ADD");
    }


    public AdblockWhitelistDao(DaoConfig config) {
        super(config);
    }
    
    public AdblockWhitelistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passing ifNotExists=true makes repeated calls harmless, while false makes a second call
        // fail because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ADBLOCK_WHITELIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HOST\" TEXT NOT NULL ," + // 1: host
                "\"URL\" TEXT," + // 2: url
                "\"TIME\" INTEGER NOT NULL ," + // 3: time
                "\"USER_ADD\" INTEGER NOT NULL );"); // 4: userAdd
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists=false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADBLOCK_WHITELIST\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AdblockWhitelist entity) {
        // Statements are reused between entities, so the old bindings are cleared first. Without
        // this, an entity with a null url bound after one whose url was set would keep the
        // previous url in slot 3.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so slot 1 is NULL and SQLite's AUTOINCREMENT assigns the next
        // key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The host is bound without a null check, so every entity needs a non-null host, and the
        // column is NOT NULL as well.
        stmt.bindString(2, entity.getHost());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        stmt.bindLong(4, entity.getTime());
        // SQLite has no boolean type, so userAdd is stored as 1 or 0 and readEntity turns it back
        // into a boolean with != 0.
        stmt.bindLong(5, entity.getUserAdd() ? 1L: 0L);
    }

    /**
     * This is the same binding logic for the Android SQLiteStatement overload, and both overloads
     * must change together so that inserts give the same result on either path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AdblockWhitelist entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getHost());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        stmt.bindLong(4, entity.getTime());
        stmt.bindLong(5, entity.getUserAdd() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset rather than at column 0 so that rows can be read when the
        // entity's columns start later in the cursor. For example, with offset 3 the id is at
        // column 3 and the host at column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AdblockWhitelist readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the column order, and only id and url check for SQL
        // NULL because the other three columns are declared NOT NULL.
        AdblockWhitelist entity = new AdblockWhitelist( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // host
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.getLong(offset + 3), // time
            cursor.getShort(offset + 4) != 0 // userAdd
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AdblockWhitelist entity, int offset) {
        // This refills an existing entity in place rather than allocating a new one, and it reads
        // the same columns at the same offsets as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHost(cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
        entity.setUserAdd(cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AdblockWhitelist entity, long rowId) {
        // The row id SQLite assigned is copied back into the entity, so after an insert hasKey
        // becomes true and later saves update that row instead of inserting a new one.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AdblockWhitelist entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AdblockWhitelist entity) {
        // This dereferences entity without a check, unlike getKey, so callers must pass a non-null
        // entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates against existing rows for this entity.
        return true;
    }
    
}
