/*
 * Maps SearchEngine objects to the SEARCH_ENGINE table for greenDAO's AbstractDao, but as a table
 * with no key: the key type is Void, and the id field is stored in an ordinary ID column.
 * createTable and dropTable run the schema SQL, the two bindValues overloads write an entity's
 * eleven fields into a prepared statement by position, and readKey and the readEntity overloads
 * read a cursor row back. Every key method returns null or false, so AbstractDao gets no key for
 * any entity, and an entity's id is only what the caller or the row supplies. Column positions 0
 * to 10 must match across Properties, the CREATE TABLE text, the bind indexes and the cursor
 * offsets.
 */
package com.braranor.browser.dataprovider.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * Void as the key type means this DAO produces no key value; readKey, getKey and
 * updateKeyAfterInsert all return null.
 */
public class SearchEngineDao extends AbstractDao<SearchEngine, Void> {

    public static final String TABLENAME = "SEARCH_ENGINE";

    public static class Properties {
        /**
         * The fourth argument false marks id as not a primary key, and its column is "ID" rather
         * than the "_id" used by the other tables here.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property Search_engine_name = new Property(1, String.class, "search_engine_name", false, "SEARCH_ENGINE_NAME");
        public final static Property Domain = new Property(2, String.class, "domain", false, "DOMAIN");
        public final static Property Favicon_uri = new Property(3, String.class, "favicon_uri", false, "FAVICON_URI");
        public final static Property Search_uri = new Property(4, String.class, "search_uri", false, "SEARCH_URI");
        public final static Property Encoding = new Property(5, String.class, "encoding", false, "ENCODING");
        public final static Property Suggest_uri = new Property(6, String.class, "suggest_uri", false, "SUGGEST_URI");
        public final static Property Sort = new Property(7, Integer.class, "sort", false, "SORT");
        public final static Property SearchIcon = new Property(8, String.class, "searchIcon", false, "SEARCH_ICON");
        public final static Property SearchLogo = new Property(9, String.class, "searchLogo", false, "SEARCH_LOGO");
        public final static Property DefaultEngine = new Property(10, boolean.class, "defaultEngine", false, "DEFAULT_ENGINE");
    }


    public SearchEngineDao(DaoConfig config) {
        super(config);
    }

    public SearchEngineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is a PRIMARY KEY or UNIQUE, so ID is a plain nullable integer and the schema
        // accepts duplicate ids; DEFAULT_ENGINE is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_ENGINE\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"SEARCH_ENGINE_NAME\" TEXT," + // 1: search_engine_name
                "\"DOMAIN\" TEXT," + // 2: domain
                "\"FAVICON_URI\" TEXT," + // 3: favicon_uri
                "\"SEARCH_URI\" TEXT," + // 4: search_uri
                "\"ENCODING\" TEXT," + // 5: encoding
                "\"SUGGEST_URI\" TEXT," + // 6: suggest_uri
                "\"SORT\" INTEGER," + // 7: sort
                "\"SEARCH_ICON\" TEXT," + // 8: searchIcon
                "\"SEARCH_LOGO\" TEXT," + // 9: searchLogo
                "\"DEFAULT_ENGINE\" INTEGER NOT NULL );"); // 10: defaultEngine
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_ENGINE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchEngine entity) {
        // Clearing first makes each skipped null field bind as SQL NULL instead of whatever the
        // previous entity left in that slot.
        stmt.clearBindings();

        // Each nullable field is bound only when set, so a null id, name, URI, sort, icon or logo
        // is stored as NULL.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String search_engine_name = entity.getSearch_engine_name();
        if (search_engine_name != null) {
            stmt.bindString(2, search_engine_name);
        }
 
        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(3, domain);
        }
 
        String favicon_uri = entity.getFavicon_uri();
        if (favicon_uri != null) {
            stmt.bindString(4, favicon_uri);
        }
 
        String search_uri = entity.getSearch_uri();
        if (search_uri != null) {
            stmt.bindString(5, search_uri);
        }
 
        String encoding = entity.getEncoding();
        if (encoding != null) {
            stmt.bindString(6, encoding);
        }
 
        String suggest_uri = entity.getSuggest_uri();
        if (suggest_uri != null) {
            stmt.bindString(7, suggest_uri);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            // The Integer is widened to long for bindLong; readEntity reads it back with getInt.
            stmt.bindLong(8, sort);
        }
 
        String searchIcon = entity.getSearchIcon();
        if (searchIcon != null) {
            stmt.bindString(9, searchIcon);
        }
 
        String searchLogo = entity.getSearchLogo();
        if (searchLogo != null) {
            stmt.bindString(10, searchLogo);
        }
        // The boolean is stored as 1 or 0, since the NOT NULL DEFAULT_ENGINE column has no null
        // state.
        stmt.bindLong(11, entity.getDefaultEngine() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchEngine entity) {
        // Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement; edits
        // to one must be copied to the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String search_engine_name = entity.getSearch_engine_name();
        if (search_engine_name != null) {
            stmt.bindString(2, search_engine_name);
        }
 
        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(3, domain);
        }
 
        String favicon_uri = entity.getFavicon_uri();
        if (favicon_uri != null) {
            stmt.bindString(4, favicon_uri);
        }
 
        String search_uri = entity.getSearch_uri();
        if (search_uri != null) {
            stmt.bindString(5, search_uri);
        }
 
        String encoding = entity.getEncoding();
        if (encoding != null) {
            stmt.bindString(6, encoding);
        }
 
        String suggest_uri = entity.getSuggest_uri();
        if (suggest_uri != null) {
            stmt.bindString(7, suggest_uri);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(8, sort);
        }
 
        String searchIcon = entity.getSearchIcon();
        if (searchIcon != null) {
            stmt.bindString(9, searchIcon);
        }
 
        String searchLogo = entity.getSearchLogo();
        if (searchLogo != null) {
            stmt.bindString(10, searchLogo);
        }
        stmt.bindLong(11, entity.getDefaultEngine() ? 1L: 0L);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so the cursor is not touched.
        return null;
    }    
    
    /** @inheritdoc */
    @Override
    public SearchEngine readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+10 into the SearchEngine constructor in table order;
        // with offset 0, the name comes from column 1 and defaultEngine from column 10. Every
        // column but DEFAULT_ENGINE is null-checked, so a NULL id or sort stays null rather than
        // turning into 0.
        SearchEngine entity = new SearchEngine( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // search_engine_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // domain
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // favicon_uri
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // search_uri
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // encoding
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // suggest_uri
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sort
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // searchIcon
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // searchLogo
            cursor.getShort(offset + 10) != 0 // defaultEngine
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchEngine entity, int offset) {
        // Refreshes an existing entity in place, using the same column layout as the
        // constructor-based overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSearch_engine_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDomain(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFavicon_uri(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSearch_uri(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEncoding(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSuggest_uri(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSort(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSearchIcon(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSearchLogo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any nonzero value in DEFAULT_ENGINE reads as true, and only 0 reads as false.
        entity.setDefaultEngine(cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(SearchEngine entity, long rowId) {
        // The rowid SQLite gives the new row is dropped and the entity's id is left unchanged, so
        // after an insert id holds whatever the caller set, possibly null.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(SearchEngine entity) {
        // Returns null even for an entity whose id is set, because id is not treated as a key.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SearchEngine entity) {
        // Reports false for every entity, so AbstractDao treats none of them as already keyed.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Rows are reported as updateable even though no key identifies them.
        return true;
    }
    
}
