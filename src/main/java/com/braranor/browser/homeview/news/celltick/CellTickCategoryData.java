/*
 * Holds a parsed category response, a reported item count plus the category list, which
 * CellTickDataProvider fills from JSON and then replaces with a reordered list through
 * setCategories.
 */
package com.braranor.browser.homeview.news.celltick;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class CellTickCategoryData {
    private int totalItems;
    List<CellTickCategory> categories;
    /**
     * Empty when the count is zero or the list is null or has no entries, so a nonzero count with
     * an empty list still counts as empty.
     */
    public boolean isEmpty() {
        if (totalItems == 0 || categories == null || categories.size() <= 0)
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

    public List<CellTickCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<CellTickCategory> categories) {
        this.categories = categories;
    }
}
