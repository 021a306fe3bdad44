/*
 * Gives one unit of work access to the download-info and download-tag DAOs. The constructor clones
 * each config registered by DaoMaster, so every session keeps its own identity cache. It then
 * builds each DAO over its cloned config and registers the DAOs by entity class so that generic
 * session calls can find them. clear empties both caches.
 */
package com.braranor.browser.downloadprovider.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig eDownloadInfoDaoConfig;
    private final DaoConfig eDownloadTagDaoConfig;

    private final EDownloadInfoDao eDownloadInfoDao;
    private final EDownloadTagDao eDownloadTagDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps this session's cache separate from those of other
        // sessions created from the same map.
        eDownloadInfoDaoConfig = daoConfigMap.get(EDownloadInfoDao.class).clone();
        eDownloadInfoDaoConfig.initIdentityScope(type);

        eDownloadTagDaoConfig = daoConfigMap.get(EDownloadTagDao.class).clone();
        eDownloadTagDaoConfig.initIdentityScope(type);

        eDownloadInfoDao = new EDownloadInfoDao(eDownloadInfoDaoConfig, this);
        eDownloadTagDao = new EDownloadTagDao(eDownloadTagDaoConfig, this);

        // Maps each entity class to its DAO for AbstractDaoSession's entity-typed methods.
        registerDao(EDownloadInfo.class, eDownloadInfoDao);
        registerDao(EDownloadTag.class, eDownloadTagDao);
    }
    
    /**
     * Only the identity caches are emptied. Rows in the database are not touched.
     */
    public void clear() {
        eDownloadInfoDaoConfig.clearIdentityScope();
        eDownloadTagDaoConfig.clearIdentityScope();
    }

    public EDownloadInfoDao getEDownloadInfoDao() {
        return eDownloadInfoDao;
    }

    public EDownloadTagDao getEDownloadTagDao() {
        return eDownloadTagDao;
    }

}
