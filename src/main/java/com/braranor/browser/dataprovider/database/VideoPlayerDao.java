/*
 * Maps VideoPlayer entities to rows of the VIDEO_PLAYER SQLite table for greenDAO's AbstractDao,
 * which runs the generic insert, load, update and query logic and calls back into this class.
 * createTable and dropTable build or remove the schema. The bindValues overloads copy an entity's
 * fields into a prepared statement, and readKey and readEntity turn cursor columns back into
 * fields. Every method finds a column by its position, not its name, so the Properties ordinals,
 * the CREATE TABLE column order, the bind parameter numbers (ordinal plus one) and the cursor
 * offsets must stay aligned.
 */
package com.braranor.browser.dataprovider.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "VIDEO_PLAYER".
*/
public class VideoPlayerDao extends AbstractDao<VideoPlayer, Long> {

    public static final String TABLENAME = "VIDEO_PLAYER";

    /**
     * Properties of entity VideoPlayer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column position, used as the cursor offset in
         * readEntity and, plus one, as the bind parameter number; the true flag on Id marks the
         * primary key mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property VideoMD5 = new Property(2, String.class, "videoMD5", false, "VIDEO_MD5");
        public final static Property PlayPosition = new Property(3, int.class, "playPosition", false, "PLAY_POSITION");
        public final static Property IsNative = new Property(4, boolean.class, "isNative", false, "IS_NATIVE");
        public final static Property Extension = new Property(5, String.class, "extension", false, "EXTENSION");
        public final static Property Params = new Property(6, String.class, "params", false, "PARAMS");
    }


    public VideoPlayerDao(DaoConfig config) {
        super(config);
    }
    
    public VideoPlayerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY, SQLite fills it with a new row id when an insert
        // stores NULL there; PATH, PLAY_POSITION and IS_NATIVE are NOT NULL, while the other
        // columns may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_PLAYER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PATH\" TEXT NOT NULL ," + // 1: path
                "\"VIDEO_MD5\" TEXT," + // 2: videoMD5
                "\"PLAY_POSITION\" INTEGER NOT NULL ," + // 3: playPosition
                "\"IS_NATIVE\" INTEGER NOT NULL ," + // 4: isNative
                "\"EXTENSION\" TEXT," + // 5: extension
                "\"PARAMS\" TEXT);"); // 6: params
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_PLAYER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoPlayer entity) {
        // Clearing first turns every skipped parameter into NULL; otherwise a reused statement
        // would keep the previous entity's value for a field that is null now.
        stmt.clearBindings();
 
        // A null id stays unbound, so the insert stores NULL into _id and SQLite picks the key
        // that updateKeyAfterInsert writes back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getPath());
 
        String videoMD5 = entity.getVideoMD5();
        if (videoMD5 != null) {
            stmt.bindString(3, videoMD5);
        }
        stmt.bindLong(4, entity.getPlayPosition());
        // The flag is stored as 1 or 0 in an INTEGER column, and readEntity reverses this with
        // getShort != 0.
        stmt.bindLong(5, entity.getIsNative() ? 1L: 0L);
 
        String extension = entity.getExtension();
        if (extension != null) {
            stmt.bindString(6, extension);
        }
 
        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(7, params);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoPlayer entity) {
        // Binds the same way as the DatabaseStatement overload, for a raw SQLiteStatement; both
        // must keep the same parameter order and null handling.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getPath());
 
        String videoMD5 = entity.getVideoMD5();
        if (videoMD5 != null) {
            stmt.bindString(3, videoMD5);
        }
        stmt.bindLong(4, entity.getPlayPosition());
        stmt.bindLong(5, entity.getIsNative() ? 1L: 0L);
 
        String extension = entity.getExtension();
        if (extension != null) {
            stmt.bindString(6, extension);
        }
 
        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(7, params);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VideoPlayer readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so if this entity's columns start at index 4 of
        // a joined cursor, path comes from index 5. Nullable columns are checked with isNull
        // first, so a NULL becomes null rather than a default value.
        VideoPlayer entity = new VideoPlayer(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // path
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // videoMD5
            cursor.getInt(offset + 3), // playPosition
            cursor.getShort(offset + 4) != 0, // isNative
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // extension
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // params
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoPlayer entity, int offset) {
        // Refills an existing entity in place, using the same positions and null handling as the
        // constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.getString(offset + 1));
        entity.setVideoMD5(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlayPosition(cursor.getInt(offset + 3));
        entity.setIsNative(cursor.getShort(offset + 4) != 0);
        entity.setExtension(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParams(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VideoPlayer entity, long rowId) {
        // Copies the row id that SQLite assigned on insert into the entity, so later updates and
        // deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VideoPlayer entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VideoPlayer entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update and refresh existing entities instead of
        // treating them as read-only.
        return true;
    }
    
}
