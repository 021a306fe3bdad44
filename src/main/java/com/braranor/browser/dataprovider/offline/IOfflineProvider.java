package com.braranor.browser.dataprovider.offline;

import com.braranor.browser.dataprovider.database.OfflinePage;

import java.util.List;

/**
 * Offline-saved pages, scoped per user id.
 */
public interface IOfflineProvider {

    /**
     * 获取离线书签
     *
     * @param userId String
     * @return list
     */
    List<OfflinePage> getAllData(String userId);

    /**
     * 插入离线书签
     *
     * @param title String
     * @param url String
     * @param filePath String
     * @param downloadDate long
     * @param userId String
     */
    void insert(String title, String url, String filePath, long downloadDate, String userId);

    /**
     * 删除离线所有书签
     *
     * @param userId String
     */
    void deleteAll(String userId);

    /**
     * 删除离线某个书签
     *
     * @param page OfflinePage
     */
    void deleteItem(OfflinePage page);

    /**
     * 判断离线书签是否存在
     *
     * @param userId String
     * @param title String
     * @return true 表示存在，false不存在
     */
    boolean isOfflineExist(String userId, String title);
}
