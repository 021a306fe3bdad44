/*
 * Holds a parsed content response, a reported item count plus the content list, which
 * CellTickDataProvider builds from JSON and CellTickContentView pages through.
 */
package com.braranor.browser.homeview.news.celltick;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class CellTickContentData {
    private int totalItems;
    private List<CellTickContent> content;

    /**
     * Empty when the count is zero or the list is null or empty; the network fetch reports an
     * empty response as a failure rather than a success.
     */
    public boolean isEmpty() {
        if (totalItems == 0 || content == null || content.size() <= 0)
            return true;
        else
            return false;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }


    public List<CellTickContent> getContent() {
        return content;
    }

    public void setContent(List<CellTickContent> content) {
        this.content = content;
    }

}
