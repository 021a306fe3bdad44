/*
 * Maps SslException objects to the SSL_EXCEPTION table on top of greenDAO's AbstractDao, keyed by
 * a Long row id. bindValues writes an entity into statement parameters 1 to 5. readKey and both
 * readEntity overloads read cursor columns in the same order from a given offset; the two-argument
 * form builds a new object and the three-argument form refills an existing one. The column list in
 * createTable, the Properties ordinals, the bind indexes and the cursor offsets all have to change
 * together.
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
 * DAO for table "SSL_EXCEPTION".
 */
public class SslExceptionDao extends AbstractDao<SslException, Long> {

    public static final String TABLENAME = "SSL_EXCEPTION";

    /**
     * Properties of entity SslException.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and its offset in readEntity. Bind
         * indexes are the ordinal plus one because SQL parameters count from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Host = new Property(1, String.class, "host", false, "HOST");
        public final static Property ErrorType = new Property(2, int.class, "errorType", false, "ERROR_TYPE");
        public final static Property Allow = new Property(3, boolean.class, "allow", false, "ALLOW");
        public final static Property Date = new Property(4, long.class, "date", false, "DATE");
    }

    public SslExceptionDao(DaoConfig config) {
        super(config);
    }

    public SslExceptionDao(DaoConfig config, BrowserDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SSL_EXCEPTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"  + // 0: id
                "\"HOST\" TEXT,"  + // 1: host
                "\"ERROR_TYPE\" INTEGER NOT NULL,"  + // 2: errorType
                "\"ALLOW\" INTEGER NOT NULL,"  + // 3: allow
                "\"DATE\" INTEGER NOT NULL);"); // 4: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, execSQL fails when the table is absent; with true, dropping an
        // absent table does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SSL_EXCEPTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SslException entity) {
        // Clearing first resets every parameter to NULL, so when id or host is null the earlier
        // entity's value is not reused. A NULL _id lets SQLite pick the next AUTOINCREMENT value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(2, host);
        }
        // errorType is bound unchanged as an integer. The flag is bound as 1 or 0 because ALLOW is
        // INTEGER NOT NULL.
        stmt.bindLong(3, entity.getErrorType());
        stmt.bindLong(4, entity.getAllow() ? 1L : 0L);
        stmt.bindLong(5, entity.getDate());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SslException entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(2, host);
        }
        stmt.bindLong(3, entity.getErrorType());
        stmt.bindLong(4, entity.getAllow() ? 1L : 0L);
        stmt.bindLong(5, entity.getDate());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SslException readEntity(Cursor cursor, int offset) {
        // Rebuilds the entity from five consecutive columns. A stored ALLOW of 1, or any nonzero
        // value, becomes true, and null id or host columns become null fields.
        SslException entity = new SslException( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // host
            cursor.getInt(offset + 2), // errorType
            cursor.getShort(offset + 3) != 0, // allow
            cursor.getLong(offset + 4) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SslException entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHost(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setErrorType(cursor.getInt(offset + 2));
        entity.setAllow(cursor.getShort(offset + 3) != 0);
        entity.setDate(cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(SslException entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SslException entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SslException entity) {
        // Unlike getKey, this dereferences the entity, so it needs a non-null argument. False
        // means the object has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
