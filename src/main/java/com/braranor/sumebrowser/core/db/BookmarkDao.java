/*
 * Maps Bookmark to the BOOKMARK table through greenDAO's AbstractDao: bindValues copies the
 * fifteen fields into a prepared statement, readKey and readEntity rebuild keys and objects from a
 * cursor row, and updateKeyAfterInsert writes the new rowid back. Properties, createTable, both
 * bindValues forms and both readEntity forms share one column order, so a column change must touch
 * all six places. DatabaseManager queries through Properties: Bookmark.eq(false) selects history,
 * PrivacyId and Date narrow it, and Visits and Date order it. Its bulk deletes bypass cached
 * objects, so it clears the session's identity scopes afterwards.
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
 * DAO for table "BOOKMARK".
 */
public class BookmarkDao extends AbstractDao<Bookmark, Long> {

    public static final String TABLENAME = "BOOKMARK";

    /**
     * Properties of entity Bookmark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is read at offset plus n and bound to slot n plus one; e.g. Url, ordinal 2, is
         * bound to slot 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Visits = new Property(3, int.class, "visits", false, "VISITS");
        public final static Property Date = new Property(4, long.class, "date", false, "DATE");
        public final static Property Created = new Property(5, long.class, "created", false, "CREATED");
        /**
         * eq(false) on this property is how DatabaseManager picks out history rows, both to list
         * and to delete them.
         */
        public final static Property Bookmark = new Property(6, boolean.class, "bookmark", false, "BOOKMARK");
        /**
         * Blob-typed property; the bytes are stored and read back without conversion.
         */
        public final static Property Favicon = new Property(7, byte[].class, "favicon", false, "FAVICON");
        public final static Property FolderId = new Property(8, long.class, "folderId", false, "FOLDER_ID");
        public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
        public final static Property Position = new Property(10, int.class, "position", false, "POSITION");
        public final static Property PrivacyId = new Property(11, String.class, "privacyId", false, "PRIVACY_ID");
        public final static Property Reserved1 = new Property(12, String.class, "reserved1", false, "RESERVED1");
        public final static Property Reserved2 = new Property(13, String.class, "reserved2", false, "RESERVED2");
        public final static Property Reserved3 = new Property(14, String.class, "reserved3", false, "RESERVED3");
    }

    public BookmarkDao(DaoConfig config) {
        super(config);
    }

    public BookmarkDao(DaoConfig config, BrowserDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so a repeat call on
        // an existing table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The seven primitive fields map to NOT NULL columns; TITLE, URL, FAVICON, PRIVACY_ID and
        // the three RESERVED columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKMARK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"  + // 0: id
                "\"TITLE\" TEXT,"  + // 1: title
                "\"URL\" TEXT,"  + // 2: url
                "\"VISITS\" INTEGER NOT NULL,"  + // 3: visits
                "\"DATE\" INTEGER NOT NULL,"  + // 4: date
                "\"CREATED\" INTEGER NOT NULL,"  + // 5: created
                "\"BOOKMARK\" INTEGER NOT NULL,"  + // 6: bookmark
                "\"FAVICON\" BLOB,"  + // 7: favicon
                "\"FOLDER_ID\" INTEGER NOT NULL,"  + // 8: folderId
                "\"TYPE\" INTEGER NOT NULL,"  + // 9: type
                "\"POSITION\" INTEGER NOT NULL,"  + // 10: position
                "\"PRIVACY_ID\" TEXT,"  + // 11: privacyId
                "\"RESERVED1\" TEXT,"  + // 12: reserved1
                "\"RESERVED2\" TEXT,"  + // 13: reserved2
                "\"RESERVED3\" TEXT);"); // 14: reserved3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there throws an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKMARK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Bookmark entity) {
        // Needed because the statement is reused: each null field below leaves its slot unbound,
        // and SQLite then binds NULL instead of the previous row's value.
        stmt.clearBindings();

        // A null id binds NULL, so SQLite picks the next AUTOINCREMENT key on insert; a set id is
        // written as is.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        stmt.bindLong(4, entity.getVisits());
        stmt.bindLong(5, entity.getDate());
        stmt.bindLong(6, entity.getCreated());
        // Booleans become 1 or 0; readEntity maps any non-zero value back to true.
        stmt.bindLong(7, entity.getBookmark() ? 1L : 0L);

        // A null favicon leaves slot 8 unbound and so stores NULL, not an empty blob.
        byte[] favicon = entity.getFavicon();
        if (favicon != null) {
            stmt.bindBlob(8, favicon);
        }
        // Slots continue one above the ordinal: folderId, ordinal 8, goes to slot 9.
        stmt.bindLong(9, entity.getFolderId());
        stmt.bindLong(10, entity.getType());
        stmt.bindLong(11, entity.getPosition());

        String privacyId = entity.getPrivacyId();
        if (privacyId != null) {
            stmt.bindString(12, privacyId);
        }

        String reserved1 = entity.getReserved1();
        if (reserved1 != null) {
            stmt.bindString(13, reserved1);
        }

        String reserved2 = entity.getReserved2();
        if (reserved2 != null) {
            stmt.bindString(14, reserved2);
        }

        String reserved3 = entity.getReserved3();
        if (reserved3 != null) {
            stmt.bindString(15, reserved3);
        }
    }

    /**
     * Same bindings as the DatabaseStatement form, for the platform SQLiteStatement type; the two
     * must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Bookmark entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        stmt.bindLong(4, entity.getVisits());
        stmt.bindLong(5, entity.getDate());
        stmt.bindLong(6, entity.getCreated());
        // Same 1 or 0 encoding as in the other form.
        stmt.bindLong(7, entity.getBookmark() ? 1L : 0L);

        byte[] favicon = entity.getFavicon();
        if (favicon != null) {
            stmt.bindBlob(8, favicon);
        }
        stmt.bindLong(9, entity.getFolderId());
        stmt.bindLong(10, entity.getType());
        stmt.bindLong(11, entity.getPosition());

        String privacyId = entity.getPrivacyId();
        if (privacyId != null) {
            stmt.bindString(12, privacyId);
        }

        String reserved1 = entity.getReserved1();
        if (reserved1 != null) {
            stmt.bindString(13, reserved1);
        }

        String reserved2 = entity.getReserved2();
        if (reserved2 != null) {
            stmt.bindString(14, reserved2);
        }

        String reserved3 = entity.getReserved3();
        if (reserved3 != null) {
            stmt.bindString(15, reserved3);
        }
    }

    /**
     * offset is where this entity's columns begin in the cursor; the key is the first of them, and
     * NULL reads as null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Bookmark readEntity(Cursor cursor, int offset) {
        // Arguments follow the all-fields constructor, whose order must match the ordinals; with
        // offset 2, url is read from cursor column 4.
        Bookmark entity = new Bookmark( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.getInt(offset + 3), // visits
            cursor.getLong(offset + 4), // date
            cursor.getLong(offset + 5), // created
            cursor.getShort(offset + 6) != 0, // bookmark
            cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // favicon
            cursor.getLong(offset + 8), // folderId
            cursor.getInt(offset + 9), // type
            cursor.getInt(offset + 10), // position
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // privacyId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // reserved1
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // reserved2
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // reserved3
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Bookmark entity, int offset) {
        // Overwrites every field of an existing object in place, id included, using the same null
        // checks as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisits(cursor.getInt(offset + 3));
        entity.setDate(cursor.getLong(offset + 4));
        entity.setCreated(cursor.getLong(offset + 5));
        // getShort != 0 turns the stored 1 or 0 back into the flag.
        entity.setBookmark(cursor.getShort(offset + 6) != 0);
        // A NULL favicon comes back as null, not as an empty array.
        entity.setFavicon(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
        entity.setFolderId(cursor.getLong(offset + 8));
        entity.setType(cursor.getInt(offset + 9));
        entity.setPosition(cursor.getInt(offset + 10));
        entity.setPrivacyId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReserved1(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setReserved2(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setReserved3(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(Bookmark entity, long rowId) {
        // Once set, hasKey returns true for this object.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Bookmark entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Bookmark entity) {
        // Requires a non-null entity; true once the object has an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that rows of this entity may be updated in place.
        return true;
    }

}
