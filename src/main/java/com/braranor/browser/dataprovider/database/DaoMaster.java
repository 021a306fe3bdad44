/*
 * Defines schema version 4 and the seven entity tables, creates or drops them together, and builds
 * DaoSession objects over one database connection. OpenHelper creates every table when the file is
 * new, while DevOpenHelper drops and recreates them all on any version change. The constructor
 * registers each DAO class so daoConfigMap holds one config per DAO, which newSession hands to
 * DaoSession.
 */
package com.braranor.browser.dataprovider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helpers as the database version; raising it makes the helper call
     * onUpgrade with the stored version as oldVersion, which AppOpenHelper compares with 4.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database adb, boolean ifNotExists) {
        // With ifNotExists true each statement adds IF NOT EXISTS, so tables already present are
        // left alone.
        AdblockWhitelistDao.createTable(adb, ifNotExists);
        OfflinePageDao.createTable(adb, ifNotExists);
        PrivacySpaceUserDao.createTable(adb, ifNotExists);
        SearchEngineDao.createTable(adb, ifNotExists);
        SearchHistoryDao.createTable(adb, ifNotExists);
        VideoPlayerDao.createTable(adb, ifNotExists);
        WebsiteDao.createTable(adb, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.database.Database adb, boolean ifExists) {
        AdblockWhitelistDao.dropTable(adb, ifExists);
        OfflinePageDao.dropTable(adb, ifExists);
        PrivacySpaceUserDao.dropTable(adb, ifExists);
        SearchEngineDao.dropTable(adb, ifExists);
        SearchHistoryDao.dropTable(adb, ifExists);
        VideoPlayerDao.dropTable(adb, ifExists);
        WebsiteDao.dropTable(adb, ifExists);
    }
    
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
            // false omits IF NOT EXISTS, since a newly created file has none of the tables.
            createAllTables(db, false);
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
            // Tables are dropped before onCreate because its plain CREATE TABLE statements would
            // fail on tables that still exist; every stored row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // Each call opens a new DevOpenHelper and returns a Session-scoped session over its
        // writable database.
        org.greenrobot.greendao.database.Database writableDb = new DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(writableDb).newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's StandardDatabase so both constructors share one
        // path.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        // DaoSession looks up each of these seven entries and clones it, so a DAO class left out
        // here would make session creation throw.
        registerDaoClass(AdblockWhitelistDao.class);
        registerDaoClass(OfflinePageDao.class);
        registerDaoClass(PrivacySpaceUserDao.class);
        registerDaoClass(SearchEngineDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(VideoPlayerDao.class);
        registerDaoClass(WebsiteDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key, returning the same object for the same row
        // until DaoSession.clear.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
