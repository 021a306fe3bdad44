/*
 * Contract for reading a search keyword and its creation time, inserting one, and clearing all.
 */
package com.braranor.browser.dataprovider.search.searchhistory;

public interface ISearchHistoryProvider {
    String getKeyword();

    long getCreated();

    void insert();

    void deleteAll();
}
