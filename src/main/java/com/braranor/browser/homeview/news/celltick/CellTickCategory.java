package com.braranor.browser.homeview.news.celltick;

import android.support.annotation.Keep;

import com.braranor.browser.homeview.news.ICategory;

/**
 * One category of the CellTick category reply, parsed by fastjson. language and country are not
 * in the reply; the provider sets them from the request, and with the id they key the caches.
 */
@Keep
public class CellTickCategory implements ICategory {
    /**
     * 0 when the reply has no id.
     */
    private int categoryId;
    private String title;
    /** The category ids to ask the content request for, comma separated. */
    private String ids;
    /**
     * Not in the reply; set by the provider, and part of the cache key.
     */
    private String language;
    private String country;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getId() {
        // The numeric id as decimal text, e.g. 12 gives "12".
        return String.valueOf(categoryId);
    }

    @Override
    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
