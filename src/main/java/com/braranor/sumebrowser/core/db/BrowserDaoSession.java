/*
 * Builds one DAO per entity for a single session from the configs the master registered. Each
 * config is cloned before its identity scope is set, so the scope type chosen for this session
 * stays on this session's copies. The cloned config is then shared between its DAO and
 * clearIdentityScopes. registerDao links each entity class to its DAO, so the inherited generic
 * session methods can dispatch by entity type.
 */
package com.braranor.sumebrowser.core.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class BrowserDaoSession extends AbstractDaoSession {

    private final DaoConfig adblockMarkAdDaoConfig;
    private final DaoConfig bookmarkDaoConfig;
    private final DaoConfig geolocationDaoConfig;
    private final DaoConfig sslExceptionDaoConfig;
    private final DaoConfig userAgentDaoConfig;

    private final AdblockMarkAdDao adblockMarkAdDao;
    private final BookmarkDao bookmarkDao;
    private final GeolocationDao geolocationDao;
    private final SslExceptionDao sslExceptionDao;
    private final UserAgentDao userAgentDao;

    public BrowserDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class the master never registered, and clone then throws
        // NullPointerException, so the five classes here must match BrowserDaoMaster's
        // registrations.
        adblockMarkAdDaoConfig = daoConfigMap.get(AdblockMarkAdDao.class).clone();
        adblockMarkAdDaoConfig.initIdentityScope(type);

        bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).clone();
        bookmarkDaoConfig.initIdentityScope(type);

        geolocationDaoConfig = daoConfigMap.get(GeolocationDao.class).clone();
        geolocationDaoConfig.initIdentityScope(type);

        sslExceptionDaoConfig = daoConfigMap.get(SslExceptionDao.class).clone();
        sslExceptionDaoConfig.initIdentityScope(type);

        userAgentDaoConfig = daoConfigMap.get(UserAgentDao.class).clone();
        userAgentDaoConfig.initIdentityScope(type);

        // Each DAO picks up its config's identity scope when constructed, so initIdentityScope has
        // to run on every config before this point.
        adblockMarkAdDao = new AdblockMarkAdDao(adblockMarkAdDaoConfig, this);
        bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);
        geolocationDao = new GeolocationDao(geolocationDaoConfig, this);
        sslExceptionDao = new SslExceptionDao(sslExceptionDaoConfig, this);
        userAgentDao = new UserAgentDao(userAgentDaoConfig, this);

        registerDao(AdblockMarkAd.class, adblockMarkAdDao);
        registerDao(Bookmark.class, bookmarkDao);
        registerDao(Geolocation.class, geolocationDao);
        registerDao(SslException.class, sslExceptionDao);
        registerDao(UserAgent.class, userAgentDao);
    }
    
    /**
     * Empties every cached entity so later loads read rows from the database again, for example
     * after rows were changed without going through these DAOs.
     */
    public void clearIdentityScopes() {
        adblockMarkAdDaoConfig.clearIdentityScope();
        bookmarkDaoConfig.clearIdentityScope();
        geolocationDaoConfig.clearIdentityScope();
        sslExceptionDaoConfig.clearIdentityScope();
        userAgentDaoConfig.clearIdentityScope();
    }

    public AdblockMarkAdDao getAdblockMarkAdDao() {
        return adblockMarkAdDao;
    }

    public BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

    public GeolocationDao getGeolocationDao() {
        return geolocationDao;
    }

    public SslExceptionDao getSslExceptionDao() {
        return sslExceptionDao;
    }

    public UserAgentDao getUserAgentDao() {
        return userAgentDao;
    }

}
