/*
 * greenDAO schema entry point for the browser's five tables: adblock ad marks, bookmarks,
 * geolocation, SSL exceptions and user agents. The constructor registers each DAO class, which
 * fills the inherited daoConfigMap that newSession hands to BrowserDaoSession. The session looks
 * up those same classes, so every DAO must be registered here first. The static table helpers and
 * the open helpers work on a Database directly, without a session, and the open helpers run them
 * when the platform creates or upgrades the file.
 */
package com.braranor.sumebrowser.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class BrowserDaoMaster extends AbstractDaoMaster {
    /**
     * The open helpers pass this to the platform helper, so raising it sends an existing version 1
     * database through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AdblockMarkAdDao.createTable(db, ifNotExists);
        BookmarkDao.createTable(db, ifNotExists);
        GeolocationDao.createTable(db, ifNotExists);
        SslExceptionDao.createTable(db, ifNotExists);
        UserAgentDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AdblockMarkAdDao.dropTable(db, ifExists);
        BookmarkDao.dropTable(db, ifExists);
        GeolocationDao.dropTable(db, ifExists);
        SslExceptionDao.dropTable(db, ifExists);
        UserAgentDao.dropTable(db, ifExists);
    }
    
    public static abstract class BaseOpenHelper extends DatabaseOpenHelper {
        public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a database that has no stored
            // version yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and creates them again. */
    public static class DropOnUpgradeOpenHelper extends BaseOpenHelper {
        public DropOnUpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passing true lets each drop go through even if a table is missing, so an upgrade
            // from a partial schema still ends with all five tables recreated by onCreate; every
            // row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public BrowserDaoMaster(SQLiteDatabase db) {
        // Wraps the platform database so both constructors share the Database-based one.
        this(new StandardDatabase(db));
    }

    public BrowserDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AdblockMarkAdDao.class);
        registerDaoClass(BookmarkDao.class);
        registerDaoClass(GeolocationDao.class);
        registerDaoClass(SslExceptionDao.class);
        registerDaoClass(UserAgentDao.class);
    }

    @Override
    public BrowserDaoSession newSession() {
        // Session scope caches loaded entities by key for the life of the returned session.
        return new BrowserDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public BrowserDaoSession newSession(IdentityScopeType type) {
        return new BrowserDaoSession(db, type, daoConfigMap);
    }

}
