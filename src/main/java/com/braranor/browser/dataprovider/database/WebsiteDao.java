/*
 * Maps Website entities to rows of the WEBSITE table through greenDAO's AbstractDao, using one
 * positional scheme throughout: the Properties ordinal, the CREATE TABLE column order, the bind
 * parameter number minus one and the cursor offset all name the same column. The columns fall into
 * two groups. Title, url, icon and the primitive flags addByUser and isNew are NOT NULL and bound
 * with no null check. Sort, editable, deleteable, bgColor, visit, privacyId and reserved may be
 * null; they are skipped when binding and read back as null when the column holds NULL.
 */
package com.braranor.browser.dataprovider.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "WEBSITE".
*/
public class WebsiteDao extends AbstractDao<Website, Long> {

    public static final String TABLENAME = "WEBSITE";

    /**
     * Properties of entity Website.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        /**
         * Integer and Boolean wrapper types mark nullable columns, while the primitive boolean of
         * AddByUser and IsNew matches their NOT NULL columns.
         */
        public final static Property Sort = new Property(4, Integer.class, "sort", false, "SORT");
        public final static Property Editable = new Property(5, Boolean.class, "editable", false, "EDITABLE");
        public final static Property Deleteable = new Property(6, Boolean.class, "deleteable", false, "DELETEABLE");
        public final static Property BgColor = new Property(7, Integer.class, "bgColor", false, "BG_COLOR");
        public final static Property Visit = new Property(8, Integer.class, "visit", false, "VISIT");
        public final static Property AddByUser = new Property(9, boolean.class, "addByUser", false, "ADD_BY_USER");
        public final static Property PrivacyId = new Property(10, String.class, "privacyId", false, "PRIVACY_ID");
        public final static Property IsNew = new Property(11, boolean.class, "isNew", false, "IS_NEW");
        /**
         * Reserved is the last column at position 12, so it binds as parameter 13 and is read at
         * offset plus 12.
         */
        public final static Property Reserved = new Property(12, String.class, "reserved", false, "RESERVED");
    }


    public WebsiteDao(DaoConfig config) {
        super(config);
    }
    
    public WebsiteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so repeating it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Flags are declared INTEGER and hold 1 or 0. EDITABLE and DELETEABLE lack NOT NULL, so
        // they can also hold NULL as a third state; the NOT NULL flags ADD_BY_USER and IS_NEW
        // cannot.
        db.execSQL("CREATE TABLE " + constraint + "\"WEBSITE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT NOT NULL ," + // 1: title
                "\"URL\" TEXT NOT NULL ," + // 2: url
                "\"ICON\" TEXT NOT NULL ," + // 3: icon
                "\"SORT\" INTEGER," + // 4: sort
                "\"EDITABLE\" INTEGER," + // 5: editable
                "\"DELETEABLE\" INTEGER," + // 6: deleteable
                "\"BG_COLOR\" INTEGER," + // 7: bgColor
                "\"VISIT\" INTEGER," + // 8: visit
                "\"ADD_BY_USER\" INTEGER NOT NULL ," + // 9: addByUser
                "\"PRIVACY_ID\" TEXT," + // 10: privacyId
                "\"IS_NEW\" INTEGER NOT NULL ," + // 11: isNew
                "\"RESERVED\" TEXT);"); // 12: reserved
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEBSITE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Website entity) {
        // Clearing first turns every unbound nullable parameter into NULL; without it a reused
        // statement would carry over the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves _id unbound, so SQLite assigns a row id that updateKeyAfterInsert
        // copies back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Title, url and icon are bound with no null check, in line with their NOT NULL columns.
        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getUrl());
        stmt.bindString(4, entity.getIcon());
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }
 
        // A null Boolean leaves its parameter unbound and stores NULL, so true, false and unset
        // stay distinct after a round trip through readEntity.
        Boolean editable = entity.getEditable();
        if (editable != null) {
            stmt.bindLong(6, editable ? 1L: 0L);
        }
 
        Boolean deleteable = entity.getDeleteable();
        if (deleteable != null) {
            stmt.bindLong(7, deleteable ? 1L: 0L);
        }
 
        // The int is widened to long for binding; a negative value such as -5 is stored as -5, and
        // readEntity's getInt returns it unchanged.
        Integer bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindLong(8, bgColor);
        }
 
        Integer visit = entity.getVisit();
        if (visit != null) {
            stmt.bindLong(9, visit);
        }
        // addByUser and isNew are primitives, so they are always written as 1 or 0 and never as
        // NULL.
        stmt.bindLong(10, entity.getAddByUser() ? 1L: 0L);
 
        String privacyId = entity.getPrivacyId();
        if (privacyId != null) {
            stmt.bindString(11, privacyId);
        }
        stmt.bindLong(12, entity.getIsNew() ? 1L: 0L);
 
        String reserved = entity.getReserved();
        if (reserved != null) {
            stmt.bindString(13, reserved);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Website entity) {
        // Binds the same way as the DatabaseStatement overload, for a raw SQLiteStatement; the two
        // must keep identical parameter numbers and null checks.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getUrl());
        stmt.bindString(4, entity.getIcon());
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }
 
        Boolean editable = entity.getEditable();
        if (editable != null) {
            stmt.bindLong(6, editable ? 1L: 0L);
        }
 
        Boolean deleteable = entity.getDeleteable();
        if (deleteable != null) {
            stmt.bindLong(7, deleteable ? 1L: 0L);
        }
 
        Integer bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindLong(8, bgColor);
        }
 
        Integer visit = entity.getVisit();
        if (visit != null) {
            stmt.bindLong(9, visit);
        }
        stmt.bindLong(10, entity.getAddByUser() ? 1L: 0L);
 
        String privacyId = entity.getPrivacyId();
        if (privacyId != null) {
            stmt.bindString(11, privacyId);
        }
        stmt.bindLong(12, entity.getIsNew() ? 1L: 0L);
 
        String reserved = entity.getReserved();
        if (reserved != null) {
            stmt.bindString(13, reserved);
        }
    }

    /**
     * Reads only the _id column at the given offset and returns null when it holds NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Website readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal; if the entity's columns start at index 3
        // of a joined cursor, url comes from index 5. For sort, bgColor, visit and the two
        // nullable flags, isNull is checked first, because getInt and getShort return primitives
        // and would otherwise turn NULL into 0 or false.
        Website entity = new Website(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // title
            cursor.getString(offset + 2), // url
            cursor.getString(offset + 3), // icon
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sort
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // editable
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // deleteable
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // bgColor
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // visit
            cursor.getShort(offset + 9) != 0, // addByUser
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // privacyId
            cursor.getShort(offset + 11) != 0, // isNew
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // reserved
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Website entity, int offset) {
        // Refills an existing entity in place with the same positions and null handling as the
        // constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setUrl(cursor.getString(offset + 2));
        entity.setIcon(cursor.getString(offset + 3));
        entity.setSort(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setEditable(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setDeleteable(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setBgColor(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setVisit(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAddByUser(cursor.getShort(offset + 9) != 0);
        entity.setPrivacyId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsNew(cursor.getShort(offset + 11) != 0);
        entity.setReserved(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Website entity, long rowId) {
        // Stores the row id that SQLite assigned during insert in the entity and returns it as the
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Website entity) {
        // Returns null both for a null entity and for an entity whose id has not been set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Website entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update and refresh stored Website entities in place.
        return true;
    }
    
}
