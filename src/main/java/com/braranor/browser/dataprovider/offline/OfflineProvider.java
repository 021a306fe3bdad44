/*
 * Passes each offline-page operation on to the app database, which it fetches from the
 * DataProvider singleton on every call. The list and bulk-delete operations are scoped by user id.
 * The class keeps no state of its own, and the context passed to the constructor is not stored.
 */
package com.braranor.browser.dataprovider.offline;

import android.content.Context;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.OfflinePage;

import java.util.List;

public class OfflineProvider implements IOfflineProvider {
    public OfflineProvider(Context context) {
    }

    @Override
    public List<OfflinePage> getAllData(String userId) {
        return DataProvider.getInstance().getAppDatabase().getAllOfflineData(userId);
    }

    @Override
    public void insert(String title, String url, String filePath, long downloadDate, String userId) {
        DataProvider.getInstance().getAppDatabase().insert(title, url, filePath, downloadDate, userId);
    }

    @Override
    public void deleteAll(String userId) {
        DataProvider.getInstance().getAppDatabase().deleteOfflineAll(userId);
    }

    @Override
    public void deleteItem(OfflinePage offlinePage) {
        DataProvider.getInstance().getAppDatabase().deleteOfflineItem(offlinePage);
    }

    @Override
    public boolean isOfflineExist(String userId,String title) {
        // Existence is decided by a title lookup within that user's pages; any non-null result
        // counts as present.
        return DataProvider.getInstance().getAppDatabase().queryOfflineExistByTitle(userId,title) != null;
    }
}
