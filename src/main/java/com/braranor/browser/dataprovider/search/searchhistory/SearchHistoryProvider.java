/*
 * Implements the search history contract while only keeping the given Context; every method
 * returns null or zero or does nothing, so no history is read or stored.
 */
package com.braranor.browser.dataprovider.search.searchhistory;

import android.content.Context;

public class SearchHistoryProvider implements ISearchHistoryProvider {
    private Context mContext;

    public SearchHistoryProvider(Context context) {
        mContext = context;
    }

    @Override
    public String getKeyword() {
        return null;
    }

    @Override
    public long getCreated() {
        return 0;
    }

    @Override
    public void insert() {

    }

    @Override
    public void deleteAll() {

    }
}
