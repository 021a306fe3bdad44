/*
 * Splits website data between two stores. Website rows go to and come from the shared app database
 * reached through DataProvider.getInstance(). The fixed count lives in the private
 * "website_config" SharedPreferences file. The field-based addWebsite builds a Website and inserts
 * it the same way as the object overload.
 */
package com.braranor.browser.dataprovider.websites;

import android.content.Context;
import android.content.SharedPreferences;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.database.Website;

import java.util.ArrayList;
import java.util.List;

public class WebsiteProviderImpl implements IWebsiteProvider {
    private static final String WEBSITE_NAME = "website_config";
    private static final String WEBSITE_FIXED_COUNT = "fixed_count";
    private Context mContext;
    private final SharedPreferences mPrefs;
    private final SharedPreferences.Editor mEditor;

    public WebsiteProviderImpl(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(WEBSITE_NAME, 0);
        mEditor = mPrefs.edit();
    }

    @Override
    public void addWebsite(Website website) {
        DataProvider.getInstance().getAppDatabase().insertWebSiteItem(website);
    }

    @Override
    public void addWebsite(String title, String url, String iconUrl, boolean isFixed, String group) {
        // A null title, url or icon URL becomes an empty string before construction; isFixed and
        // group are passed through, and the remaining constructor arguments are fixed literals.
        Website website = new Website(null, title == null ? "" : title, url == null ? "" : url, iconUrl == null ? "" : iconUrl, 0, true, true, 0, 0, isFixed, group, true, null);
        DataProvider.getInstance().getAppDatabase().insertWebSiteItem(website);
    }

    @Override
    public void deleteWebsite(Website website) {

    }

    @Override
    public ArrayList<Website> getAllWebsite(String web) {
        // The argument is forwarded to the database as the group to filter by.
        return (ArrayList)DataProvider.getInstance().getAppDatabase().getAllWebsite(web);
    }

    @Override
    public void updateWebsite(List<Website> websiteList, String group) {
        // The whole list and its group are handed to the database in one call.
        DataProvider.getInstance().getAppDatabase().updateWebsite(websiteList, group);
    }

    @Override
    public int getMaxSortId() {
        return 0;
    }

    @Override
    public boolean isWebsiteExist(String url, String title) {
        return DataProvider.getInstance().getAppDatabase().queryWebsiteExist(url, title);
    }

    @Override
    public void setFixedCount(int count) {
        // Negative counts are clamped: -3 is saved as 0, while 5 is saved as 5.
        int tmp = count;
        if (tmp < 0) {
            tmp = 0;
        }

        mEditor.putInt(WEBSITE_FIXED_COUNT, tmp).apply();
    }

    @Override
    public int getFixedCount() {
        // Returns 0 when setFixedCount has never been called.
        return mPrefs.getInt(WEBSITE_FIXED_COUNT, 0);
    }

}
