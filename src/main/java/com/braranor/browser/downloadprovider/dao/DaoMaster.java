/*
 * Declares schema version 4 and ties the two download tables into greenDAO. The constructor
 * registers both DAO classes, which fills the inherited daoConfigMap. Each newSession call hands
 * that map to a fresh DaoSession. The nested OpenHelper creates both tables when a database file
 * is first created. DevOpenHelper handles any version change by dropping both tables and
 * recreating them empty, and newDevSession opens its database through that helper.
 */
package com.braranor.browser.downloadprovider.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helpers pass this number to the platform helper. A stored database with a lower
     * version number triggers onUpgrade, so raising it needs an upgrade path, and under
     * DevOpenHelper that path erases all rows.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The ifNotExists flag is passed through to each DAO. onCreate passes false, while
        // DownloadDaoHelper calls the tag table's createTable with true on its own.
        EDownloadInfoDao.createTable(db, ifNotExists);
        EDownloadTagDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        EDownloadInfoDao.dropTable(db, ifExists);
        EDownloadTagDao.dropTable(db, ifExists);
    }

    /**
     * Only the writable database is kept from the helper. Because DevOpenHelper drops tables on
     * upgrade, opening an older database file this way wipes its download rows. The returned
     * session uses the Session identity scope.
     */
    public static DaoSession newDevSession(Context context, String name) {
        org.greenrobot.greendao.database.Database writableDb = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(writableDb);
        return daoMaster.newSession();
    }

    /**
     * Wraps a platform SQLiteDatabase in greenDAO's StandardDatabase so it fits the Database-based
     * constructor below.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        // DaoSession looks up each config by DAO class and clones it. A DAO class left out here
        // would make that lookup return null and the clone call fail.
        registerDaoClass(EDownloadInfoDao.class);
        registerDaoClass(EDownloadTagDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the Session scope, entities loaded by key within one session are cached and reused
        // until DaoSession.clear is called.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(org.greenrobot.greendao.database.Database, boolean)} in {@link #onCreate(org.greenrobot.greendao.database.Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false means a table that already exists makes creation fail rather than
            // being silently kept.
            DaoMaster.createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping must come first. onCreate creates the tables without the if-not-exists
            // guard, so it would fail if the tables were still present.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
