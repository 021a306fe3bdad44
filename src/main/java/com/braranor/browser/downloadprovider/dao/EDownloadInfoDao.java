/*
 * Maps EDownloadInfo objects to rows of the EDOWNLOAD_INFO SQLite table for greenDAO, and maps
 * rows back to objects. createTable and dropTable create or remove the table and its index on
 * IS_DELETED. The insert, update and query methods inherited from AbstractDao call bindValues to
 * fill statement parameters from an entity, and call readEntity to build or refill an entity from
 * a cursor row. Each column appears in four places that must stay in step: its Properties ordinal,
 * its place in the CREATE TABLE list, its bind index (ordinal plus one) and its cursor position
 * (ordinal plus the passed offset). After an insert, updateKeyAfterInsert writes the new row id
 * back into the entity, and hasKey and getKey then report it.
 */
package com.braranor.browser.downloadprovider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "EDOWNLOAD_INFO".
 */
public class EDownloadInfoDao extends AbstractDao<EDownloadInfo, Long> {

    /**
     * The table name appears again, quoted, in the SQL strings of createTable and dropTable, so
     * renaming it means changing those strings too.
     */
    public static final String TABLENAME = "EDOWNLOAD_INFO";

    /**
     * Properties of entity EDownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes, in order, the column ordinal, the Java type, the entity field name,
         * whether it is the primary key, and the column name. The ordinal is the column's position
         * after offset in readEntity and is one less than its bind index in bindValues. Id is the
         * only key and uses the boxed Long, so it can be null before the entity is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Link_url = new Property(1, String.class, "link_url", false, "LINK_URL");
        public final static Property File_name = new Property(2, String.class, "file_name", false, "FILE_NAME");
        public final static Property Cache_path = new Property(3, String.class, "cache_path", false, "CACHE_PATH");
        public final static Property Save_path = new Property(4, String.class, "save_path", false, "SAVE_PATH");
        public final static Property Cookie_data = new Property(5, String.class, "cookie_data", false, "COOKIE_DATA");
        public final static Property User_agent = new Property(6, String.class, "user_agent", false, "USER_AGENT");
        public final static Property Referer = new Property(7, String.class, "referer", false, "REFERER");
        public final static Property Mime_type = new Property(8, String.class, "mime_type", false, "MIME_TYPE");
        /**
         * Primitive long, int and boolean properties like this one match NOT NULL columns and are
         * bound in every case, unlike the String properties, whose columns are nullable.
         */
        public final static Property Total_bytes = new Property(9, long.class, "total_bytes", false, "TOTAL_BYTES");
        public final static Property Speed_bytes = new Property(10, long.class, "speed_bytes", false, "SPEED_BYTES");
        public final static Property Last_sample_time = new Property(11, long.class, "last_sample_time", false, "LAST_SAMPLE_TIME");
        public final static Property Last_sample_bytes = new Property(12, long.class, "last_sample_bytes", false, "LAST_SAMPLE_BYTES");
        public final static Property Thread_count = new Property(13, int.class, "thread_count", false, "THREAD_COUNT");
        public final static Property Thread_no1 = new Property(14, long.class, "thread_no1", false, "THREAD_NO1");
        public final static Property Thread_no2 = new Property(15, long.class, "thread_no2", false, "THREAD_NO2");
        public final static Property Thread_no3 = new Property(16, long.class, "thread_no3", false, "THREAD_NO3");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0 and are read back by testing
         * the stored value against zero.
         */
        public final static Property Is_show_notify = new Property(17, boolean.class, "is_show_notify", false, "IS_SHOW_NOTIFY");
        public final static Property Is_notification_shown = new Property(18, boolean.class, "is_notification_shown", false, "IS_NOTIFICATION_SHOWN");
        public final static Property Is_hide_from_list = new Property(19, boolean.class, "is_hide_from_list", false, "IS_HIDE_FROM_LIST");
        public final static Property Current_status = new Property(20, int.class, "current_status", false, "CURRENT_STATUS");
        public final static Property Allowed_network = new Property(21, int.class, "allowed_network", false, "ALLOWED_NETWORK");
        public final static Property Retry_count = new Property(22, int.class, "retry_count", false, "RETRY_COUNT");
        public final static Property Is_retry_on = new Property(23, boolean.class, "is_retry_on", false, "IS_RETRY_ON");
        public final static Property Creation_time = new Property(24, long.class, "creation_time", false, "CREATION_TIME");
        public final static Property Last_modification_time = new Property(25, long.class, "last_modification_time", false, "LAST_MODIFICATION_TIME");
        public final static Property Is_got_token = new Property(26, boolean.class, "is_got_token", false, "IS_GOT_TOKEN");
        public final static Property Is_deleted = new Property(27, boolean.class, "is_deleted", false, "IS_DELETED");
        public final static Property IsActionSelected = new Property(28, boolean.class, "isActionSelected", false, "IS_ACTION_SELECTED");
        public final static Property PrivacyId = new Property(29, String.class, "privacyId", false, "PRIVACY_ID");
        public final static Property Tag = new Property(30, String.class, "tag", false, "TAG");
        public final static Property FileType = new Property(31, String.class, "fileType", false, "FILE_TYPE");
        public final static Property Expand = new Property(32, String.class, "expand", false, "EXPAND");
    }


    /**
     * Constructor without a DaoSession, so the DAO is not tied to any session.
     */
    public EDownloadInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Constructor that also hands the owning DaoSession to AbstractDao.
     */
    public EDownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // When ifNotExists is set, both the table statement and the index statement get IF NOT
        // EXISTS, so a repeated call does nothing instead of failing because the table or the
        // IDX_EDOWNLOAD_INFO_IS_DELETED index already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns a new, never-reused id when
        // a row is inserted with a NULL id, and that id is the rowid later passed to
        // updateKeyAfterInsert. Columns are listed in ordinal order, and the trailing numbers give
        // the ordinal each column must keep.
        db.execSQL("CREATE TABLE " + constraint + "\"EDOWNLOAD_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LINK_URL\" TEXT," + // 1: link_url
                "\"FILE_NAME\" TEXT," + // 2: file_name
                "\"CACHE_PATH\" TEXT," + // 3: cache_path
                "\"SAVE_PATH\" TEXT," + // 4: save_path
                "\"COOKIE_DATA\" TEXT," + // 5: cookie_data
                "\"USER_AGENT\" TEXT," + // 6: user_agent
                "\"REFERER\" TEXT," + // 7: referer
                "\"MIME_TYPE\" TEXT," + // 8: mime_type
                "\"TOTAL_BYTES\" INTEGER NOT NULL ," + // 9: total_bytes
                "\"SPEED_BYTES\" INTEGER NOT NULL ," + // 10: speed_bytes
                "\"LAST_SAMPLE_TIME\" INTEGER NOT NULL ," + // 11: last_sample_time
                "\"LAST_SAMPLE_BYTES\" INTEGER NOT NULL ," + // 12: last_sample_bytes
                "\"THREAD_COUNT\" INTEGER NOT NULL ," + // 13: thread_count
                "\"THREAD_NO1\" INTEGER NOT NULL ," + // 14: thread_no1
                "\"THREAD_NO2\" INTEGER NOT NULL ," + // 15: thread_no2
                "\"THREAD_NO3\" INTEGER NOT NULL ," + // 16: thread_no3
                "\"IS_SHOW_NOTIFY\" INTEGER NOT NULL ," + // 17: is_show_notify
                "\"IS_NOTIFICATION_SHOWN\" INTEGER NOT NULL ," + // 18: is_notification_shown
                "\"IS_HIDE_FROM_LIST\" INTEGER NOT NULL ," + // 19: is_hide_from_list
                "\"CURRENT_STATUS\" INTEGER NOT NULL ," + // 20: current_status
                "\"ALLOWED_NETWORK\" INTEGER NOT NULL ," + // 21: allowed_network
                "\"RETRY_COUNT\" INTEGER NOT NULL ," + // 22: retry_count
                "\"IS_RETRY_ON\" INTEGER NOT NULL ," + // 23: is_retry_on
                "\"CREATION_TIME\" INTEGER NOT NULL ," + // 24: creation_time
                "\"LAST_MODIFICATION_TIME\" INTEGER NOT NULL ," + // 25: last_modification_time
                "\"IS_GOT_TOKEN\" INTEGER NOT NULL ," + // 26: is_got_token
                "\"IS_DELETED\" INTEGER NOT NULL ," + // 27: is_deleted
                "\"IS_ACTION_SELECTED\" INTEGER NOT NULL ," + // 28: isActionSelected
                "\"PRIVACY_ID\" TEXT," + // 29: privacyId
                "\"TAG\" TEXT," + // 30: tag
                "\"FILE_TYPE\" TEXT," + // 31: fileType
                "\"EXPAND\" TEXT);"); // 32: expand
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EDOWNLOAD_INFO_IS_DELETED ON \"EDOWNLOAD_INFO\"" +
                " (\"IS_DELETED\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL fail. SQLite drops
        // the IS_DELETED index together with its table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EDOWNLOAD_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity. clearBindings runs first and resets
     * every parameter to NULL, so a reused statement keeps no value from the previous entity, and
     * a skipped null String or id is written as NULL. Parameter indexes are 1-based and sit one
     * above each Property ordinal: link_url (ordinal 1) is bound at index 2, and expand (ordinal
     * 32) at index 33.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, EDownloadInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays NULL, so on insert SQLite picks the next id itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String link_url = entity.getLink_url();
        if (link_url != null) {
            stmt.bindString(2, link_url);
        }

        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(3, file_name);
        }

        String cache_path = entity.getCache_path();
        if (cache_path != null) {
            stmt.bindString(4, cache_path);
        }

        String save_path = entity.getSave_path();
        if (save_path != null) {
            stmt.bindString(5, save_path);
        }

        String cookie_data = entity.getCookie_data();
        if (cookie_data != null) {
            stmt.bindString(6, cookie_data);
        }

        String user_agent = entity.getUser_agent();
        if (user_agent != null) {
            stmt.bindString(7, user_agent);
        }

        String referer = entity.getReferer();
        if (referer != null) {
            stmt.bindString(8, referer);
        }

        String mime_type = entity.getMime_type();
        if (mime_type != null) {
            stmt.bindString(9, mime_type);
        }
        // Primitive fields are bound unconditionally, which matches their NOT NULL columns.
        stmt.bindLong(10, entity.getTotal_bytes());
        stmt.bindLong(11, entity.getSpeed_bytes());
        stmt.bindLong(12, entity.getLast_sample_time());
        stmt.bindLong(13, entity.getLast_sample_bytes());
        // The int thread count is widened to long for binding, and readEntity narrows it back with
        // getInt.
        stmt.bindLong(14, entity.getThread_count());
        stmt.bindLong(15, entity.getThread_no1());
        stmt.bindLong(16, entity.getThread_no2());
        stmt.bindLong(17, entity.getThread_no3());
        // true is stored as 1 and false as 0; readEntity treats any nonzero value as true.
        stmt.bindLong(18, entity.getIs_show_notify() ? 1L : 0L);
        stmt.bindLong(19, entity.getIs_notification_shown() ? 1L : 0L);
        stmt.bindLong(20, entity.getIs_hide_from_list() ? 1L : 0L);
        stmt.bindLong(21, entity.getCurrent_status());
        stmt.bindLong(22, entity.getAllowed_network());
        stmt.bindLong(23, entity.getRetry_count());
        stmt.bindLong(24, entity.getIs_retry_on() ? 1L : 0L);
        stmt.bindLong(25, entity.getCreation_time());
        stmt.bindLong(26, entity.getLast_modification_time());
        stmt.bindLong(27, entity.getIs_got_token() ? 1L : 0L);
        stmt.bindLong(28, entity.getIs_deleted() ? 1L : 0L);
        stmt.bindLong(29, entity.getIsActionSelected() ? 1L : 0L);

        // These last four String columns are nullable and follow the same skip-when-null rule as
        // the first eight.
        String privacyId = entity.getPrivacyId();
        if (privacyId != null) {
            stmt.bindString(30, privacyId);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(31, tag);
        }

        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(32, fileType);
        }

        String expand = entity.getExpand();
        if (expand != null) {
            stmt.bindString(33, expand);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for a raw Android SQLiteStatement. The
     * two overloads serve the two statement types AbstractDao may hold, so any change to one must
     * be copied to the other, or the two paths will write different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EDownloadInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String link_url = entity.getLink_url();
        if (link_url != null) {
            stmt.bindString(2, link_url);
        }

        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(3, file_name);
        }

        String cache_path = entity.getCache_path();
        if (cache_path != null) {
            stmt.bindString(4, cache_path);
        }

        String save_path = entity.getSave_path();
        if (save_path != null) {
            stmt.bindString(5, save_path);
        }

        String cookie_data = entity.getCookie_data();
        if (cookie_data != null) {
            stmt.bindString(6, cookie_data);
        }

        String user_agent = entity.getUser_agent();
        if (user_agent != null) {
            stmt.bindString(7, user_agent);
        }

        String referer = entity.getReferer();
        if (referer != null) {
            stmt.bindString(8, referer);
        }

        String mime_type = entity.getMime_type();
        if (mime_type != null) {
            stmt.bindString(9, mime_type);
        }
        stmt.bindLong(10, entity.getTotal_bytes());
        stmt.bindLong(11, entity.getSpeed_bytes());
        stmt.bindLong(12, entity.getLast_sample_time());
        stmt.bindLong(13, entity.getLast_sample_bytes());
        stmt.bindLong(14, entity.getThread_count());
        stmt.bindLong(15, entity.getThread_no1());
        stmt.bindLong(16, entity.getThread_no2());
        stmt.bindLong(17, entity.getThread_no3());
        stmt.bindLong(18, entity.getIs_show_notify() ? 1L : 0L);
        stmt.bindLong(19, entity.getIs_notification_shown() ? 1L : 0L);
        stmt.bindLong(20, entity.getIs_hide_from_list() ? 1L : 0L);
        stmt.bindLong(21, entity.getCurrent_status());
        stmt.bindLong(22, entity.getAllowed_network());
        stmt.bindLong(23, entity.getRetry_count());
        stmt.bindLong(24, entity.getIs_retry_on() ? 1L : 0L);
        stmt.bindLong(25, entity.getCreation_time());
        stmt.bindLong(26, entity.getLast_modification_time());
        stmt.bindLong(27, entity.getIs_got_token() ? 1L : 0L);
        stmt.bindLong(28, entity.getIs_deleted() ? 1L : 0L);
        stmt.bindLong(29, entity.getIsActionSelected() ? 1L : 0L);

        String privacyId = entity.getPrivacyId();
        if (privacyId != null) {
            stmt.bindString(30, privacyId);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(31, tag);
        }

        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(32, fileType);
        }

        String expand = entity.getExpand();
        if (expand != null) {
            stmt.bindString(33, expand);
        }
    }

    /**
     * Reads only the primary key, from the first column of this entity's block. offset is where
     * that block starts in the row and is nonzero when other columns come before it. Returns null
     * when _id is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EDownloadInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the 33 columns starting at offset, passed in ordinal order to
        // the all-fields constructor; the arguments are positional, so their order must match its
        // parameters. Nullable columns are checked with isNull first so NULL becomes a Java null,
        // while NOT NULL columns are read directly. Example with offset 5: id comes from cursor
        // column 5, link_url from column 6 and expand from column 37.
        EDownloadInfo entity = new EDownloadInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // link_url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // file_name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cache_path
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // save_path
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cookie_data
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // user_agent
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // referer
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mime_type
                cursor.getLong(offset + 9), // total_bytes
                cursor.getLong(offset + 10), // speed_bytes
                cursor.getLong(offset + 11), // last_sample_time
                cursor.getLong(offset + 12), // last_sample_bytes
                cursor.getInt(offset + 13), // thread_count
                cursor.getLong(offset + 14), // thread_no1
                cursor.getLong(offset + 15), // thread_no2
                cursor.getLong(offset + 16), // thread_no3
                cursor.getShort(offset + 17) != 0, // is_show_notify
                cursor.getShort(offset + 18) != 0, // is_notification_shown
                cursor.getShort(offset + 19) != 0, // is_hide_from_list
                cursor.getInt(offset + 20), // current_status
                cursor.getInt(offset + 21), // allowed_network
                cursor.getInt(offset + 22), // retry_count
                cursor.getShort(offset + 23) != 0, // is_retry_on
                cursor.getLong(offset + 24), // creation_time
                cursor.getLong(offset + 25), // last_modification_time
                cursor.getShort(offset + 26) != 0, // is_got_token
                cursor.getShort(offset + 27) != 0, // is_deleted
                cursor.getShort(offset + 28) != 0, // isActionSelected
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // privacyId
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // tag
                cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // fileType
                cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32) // expand
        );
        return entity;
    }

    /**
     * Refreshes an existing entity in place from the row at offset, using the same column
     * positions and null handling as the constructor-based readEntity. Every field, including the
     * id, is overwritten.
     */
    @Override
    public void readEntity(Cursor cursor, EDownloadInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLink_url(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFile_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCache_path(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSave_path(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCookie_data(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUser_agent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReferer(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMime_type(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTotal_bytes(cursor.getLong(offset + 9));
        entity.setSpeed_bytes(cursor.getLong(offset + 10));
        entity.setLast_sample_time(cursor.getLong(offset + 11));
        entity.setLast_sample_bytes(cursor.getLong(offset + 12));
        entity.setThread_count(cursor.getInt(offset + 13));
        entity.setThread_no1(cursor.getLong(offset + 14));
        entity.setThread_no2(cursor.getLong(offset + 15));
        entity.setThread_no3(cursor.getLong(offset + 16));
        entity.setIs_show_notify(cursor.getShort(offset + 17) != 0);
        entity.setIs_notification_shown(cursor.getShort(offset + 18) != 0);
        entity.setIs_hide_from_list(cursor.getShort(offset + 19) != 0);
        entity.setCurrent_status(cursor.getInt(offset + 20));
        entity.setAllowed_network(cursor.getInt(offset + 21));
        entity.setRetry_count(cursor.getInt(offset + 22));
        entity.setIs_retry_on(cursor.getShort(offset + 23) != 0);
        entity.setCreation_time(cursor.getLong(offset + 24));
        entity.setLast_modification_time(cursor.getLong(offset + 25));
        entity.setIs_got_token(cursor.getShort(offset + 26) != 0);
        entity.setIs_deleted(cursor.getShort(offset + 27) != 0);
        entity.setIsActionSelected(cursor.getShort(offset + 28) != 0);
        entity.setPrivacyId(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setTag(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setFileType(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setExpand(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
    }

    /**
     * Called after an insert with the rowid SQLite returned. Because _id is an INTEGER PRIMARY
     * KEY, it equals that rowid, so the value is stored on the entity and also returned as the
     * key. Example: if the largest id ever used in the table is 41, the next insert gives rowId
     * 42, and entity.getId() then returns 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(EDownloadInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for an entity that has not been inserted yet.
     */
    @Override
    public Long getKey(EDownloadInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the id is set, either by the caller or by updateKeyAfterInsert. Unlike getKey,
     * this method needs a non-null entity.
     */
    @Override
    public boolean hasKey(EDownloadInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Tells AbstractDao that entities of this type may be changed after creation, which lets it
     * write generated keys back through updateKeyAfterInsert.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
