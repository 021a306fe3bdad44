package com.braranor.browser.downloadprovider.dao;

import java.util.Map;

import org.greenrobot.greendao.a_2;
import org.greenrobot.greendao.b.a;
import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Holds one DAO per entity type, each built from its own copy of the master's config so that
 * identity scopes are not shared between sessions.
 */
public class DaoSession extends c_2 {
    private final a eDownloadInfoDaoConfig;
    private final a eDownloadTagDaoConfig;

    private final EDownloadInfoDao eDownloadInfoDao;
    private final EDownloadTagDao eDownloadTagDao;

    public DaoSession(org.greenrobot.greendao.a.a db, IdentityScopeType type, Map<Class<? extends a_2<?, ?>>, a> daoConfigMap) {
        super(db);

        // A copy is taken so that setting the identity scope here leaves the master's shared
        // config unchanged for other sessions.
        eDownloadInfoDaoConfig = daoConfigMap.get(EDownloadInfoDao.class).a();
        eDownloadInfoDaoConfig.a(type);

        eDownloadTagDaoConfig = daoConfigMap.get(EDownloadTagDao.class).a();
        eDownloadTagDaoConfig.a(type);

        eDownloadInfoDao = new EDownloadInfoDao(eDownloadInfoDaoConfig, this);
        eDownloadTagDao = new EDownloadTagDao(eDownloadTagDaoConfig, this);

        // Registering by entity class lets generic session calls find the right DAO for an object.
        registerDao(EDownloadInfo.class, eDownloadInfoDao);
        registerDao(EDownloadTag.class, eDownloadTagDao);
    }
    
    /**
     * Clears the per-session identity scopes, so objects loaded earlier are no longer returned
     * from the cache.
     */
    public void clear() {
        eDownloadInfoDaoConfig.c();
        eDownloadTagDaoConfig.c();
    }

    public EDownloadInfoDao getEDownloadInfoDao() {
        return eDownloadInfoDao;
    }

    public EDownloadTagDao getEDownloadTagDao() {
        return eDownloadTagDao;
    }

}
