/*
 * Builds one DAO per entity for a single database connection, each on its own copy of the master's
 * config with an identity scope of the requested type, and maps each entity class to its DAO for
 * the base session's generic methods. DaoMaster.newSession creates it; callers then take DAOs
 * through the getters. clear empties every identity scope so later loads build new objects from
 * the database.
 */
package com.braranor.browser.dataprovider.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies; each holds this session's identity cache for its table.
     */
    private final DaoConfig adblockWhitelistDaoConfig;
    private final DaoConfig offlinePageDaoConfig;
    private final DaoConfig privacySpaceUserDaoConfig;
    private final DaoConfig searchEngineDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig videoPlayerDaoConfig;
    private final DaoConfig websiteDaoConfig;

    /**
     * Created once here and returned by the getters, so every caller of one session shares the
     * same DAO and cache.
     */
    private final AdblockWhitelistDao adblockWhitelistDao;
    private final OfflinePageDao offlinePageDao;
    private final PrivacySpaceUserDao privacySpaceUserDao;
    private final SearchEngineDao searchEngineDao;
    private final SearchHistoryDao searchHistoryDao;
    private final VideoPlayerDao videoPlayerDao;
    private final WebsiteDao websiteDao;


    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so the identity scope set up next is not
        // shared with other sessions built from the same DaoMaster map.
        adblockWhitelistDaoConfig = daoConfigMap.get(AdblockWhitelistDao.class).clone();
        adblockWhitelistDaoConfig.initIdentityScope(type);

        offlinePageDaoConfig = daoConfigMap.get(OfflinePageDao.class).clone();
        offlinePageDaoConfig.initIdentityScope(type);

        privacySpaceUserDaoConfig = daoConfigMap.get(PrivacySpaceUserDao.class).clone();
        privacySpaceUserDaoConfig.initIdentityScope(type);

        searchEngineDaoConfig = daoConfigMap.get(SearchEngineDao.class).clone();
        searchEngineDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        videoPlayerDaoConfig = daoConfigMap.get(VideoPlayerDao.class).clone();
        videoPlayerDaoConfig.initIdentityScope(type);

        websiteDaoConfig = daoConfigMap.get(WebsiteDao.class).clone();
        websiteDaoConfig.initIdentityScope(type);

        // Each DAO is built on its cloned config, which already has its identity scope, and keeps
        // this session as its owner.
        adblockWhitelistDao = new AdblockWhitelistDao(adblockWhitelistDaoConfig, this);
        offlinePageDao = new OfflinePageDao(offlinePageDaoConfig, this);
        privacySpaceUserDao = new PrivacySpaceUserDao(privacySpaceUserDaoConfig, this);
        searchEngineDao = new SearchEngineDao(searchEngineDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        videoPlayerDao = new VideoPlayerDao(videoPlayerDaoConfig, this);
        websiteDao = new WebsiteDao(websiteDaoConfig, this);

        // Maps entity classes to DAOs so the base session's generic insert, update, delete and
        // load calls, which take an entity or class, find the right DAO; an entity type missing
        // here has no DAO in this session.
        registerDao(AdblockWhitelist.class, adblockWhitelistDao);
        registerDao(OfflinePage.class, offlinePageDao);
        registerDao(PrivacySpaceUser.class, privacySpaceUserDao);
        registerDao(SearchEngine.class, searchEngineDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(VideoPlayer.class, videoPlayerDao);
        registerDao(Website.class, websiteDao);
    }    
    
    /**
     * Entities already handed out stay usable but are no longer cached; the next load of the same
     * key builds a new instance.
     */
    public void clear() {
        adblockWhitelistDaoConfig.clearIdentityScope();
        offlinePageDaoConfig.clearIdentityScope();
        privacySpaceUserDaoConfig.clearIdentityScope();
        searchEngineDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
        videoPlayerDaoConfig.clearIdentityScope();
        websiteDaoConfig.clearIdentityScope();
    }

    public AdblockWhitelistDao getAdblockWhitelistDao() {
        return adblockWhitelistDao;
    }

    public OfflinePageDao getOfflinePageDao() {
        return offlinePageDao;
    }

    public PrivacySpaceUserDao getPrivacySpaceUserDao() {
        return privacySpaceUserDao;
    }

    public SearchEngineDao getSearchEngineDao() {
        return searchEngineDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public VideoPlayerDao getVideoPlayerDao() {
        return videoPlayerDao;
    }

    public WebsiteDao getWebsiteDao() {
        return websiteDao;
    }

}
