/*
 * Contract for grouped Website entries: adding, listing by group, bulk updating and existence
 * checks, plus a stored fixed count.
 */
package com.braranor.browser.dataprovider.websites;

import com.braranor.browser.dataprovider.database.Website;

import java.util.ArrayList;
import java.util.List;

public interface IWebsiteProvider {
    void addWebsite(Website website);

    void addWebsite(String title, String url, String imageUrl, boolean isFixed, String group);

    void deleteWebsite(Website website);

    ArrayList<Website> getAllWebsite(String group);

    void updateWebsite(List<Website> websiteList, String group);

    int getMaxSortId();

    boolean isWebsiteExist(String url, String title);

    /**
     * In WebsiteProviderImpl a negative count is stored as 0, and the count defaults to 0 when
     * unset.
     */
    void setFixedCount(int count);

    int getFixedCount();
}
