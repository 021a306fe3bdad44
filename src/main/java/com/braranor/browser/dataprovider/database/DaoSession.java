package com.braranor.browser.dataprovider.database;

import java.util.Map;

import org.greenrobot.greendao.a_2;
import org.greenrobot.greendao.b.a;
import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends c_2 {

    private final a adblockWhitelistDaoConfig;
    private final a offlinePageDaoConfig;
    private final a privacySpaceUserDaoConfig;
    private final a searchEngineDaoConfig;
    private final a searchHistoryDaoConfig;
    private final a videoPlayerDaoConfig;
    private final a websiteDaoConfig;

    private final AdblockWhitelistDao adblockWhitelistDao;
    private final OfflinePageDao offlinePageDao;
    private final PrivacySpaceUserDao privacySpaceUserDao;
    private final SearchEngineDao searchEngineDao;
    private final SearchHistoryDao searchHistoryDao;
    private final VideoPlayerDao videoPlayerDao;
    private final WebsiteDao websiteDao;


    public DaoSession(org.greenrobot.greendao.a.a db, IdentityScopeType type, Map<Class<? extends a_2<?, ?>>,
            a> daoConfigMap) {
        super(db);

        adblockWhitelistDaoConfig = daoConfigMap.get(AdblockWhitelistDao.class).a();
        adblockWhitelistDaoConfig.a(type);

        offlinePageDaoConfig = daoConfigMap.get(OfflinePageDao.class).a();
        offlinePageDaoConfig.a(type);

        privacySpaceUserDaoConfig = daoConfigMap.get(PrivacySpaceUserDao.class).a();
        privacySpaceUserDaoConfig.a(type);

        searchEngineDaoConfig = daoConfigMap.get(SearchEngineDao.class).a();
        searchEngineDaoConfig.a(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).a();
        searchHistoryDaoConfig.a(type);

        videoPlayerDaoConfig = daoConfigMap.get(VideoPlayerDao.class).a();
        videoPlayerDaoConfig.a(type);

        websiteDaoConfig = daoConfigMap.get(WebsiteDao.class).a();
        websiteDaoConfig.a(type);

        adblockWhitelistDao = new AdblockWhitelistDao(adblockWhitelistDaoConfig, this);
        offlinePageDao = new OfflinePageDao(offlinePageDaoConfig, this);
        privacySpaceUserDao = new PrivacySpaceUserDao(privacySpaceUserDaoConfig, this);
        searchEngineDao = new SearchEngineDao(searchEngineDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        videoPlayerDao = new VideoPlayerDao(videoPlayerDaoConfig, this);
        websiteDao = new WebsiteDao(websiteDaoConfig, this);

        registerDao(AdblockWhitelist.class, adblockWhitelistDao);
        registerDao(OfflinePage.class, offlinePageDao);
        registerDao(PrivacySpaceUser.class, privacySpaceUserDao);
        registerDao(SearchEngine.class, searchEngineDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(VideoPlayer.class, videoPlayerDao);
        registerDao(Website.class, websiteDao);
    }    
    
    public void clear() {
        adblockWhitelistDaoConfig.c();
        offlinePageDaoConfig.c();
        privacySpaceUserDaoConfig.c();
        searchEngineDaoConfig.c();
        searchHistoryDaoConfig.c();
        videoPlayerDaoConfig.c();
        websiteDaoConfig.c();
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
