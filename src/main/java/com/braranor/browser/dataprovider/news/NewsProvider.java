/*
 * Stores the news configuration. The raw JSON document is cached as a file under the news cache
 * path, three integer settings are copied into preferences, and the tab list is held in memory.
 * saveJsonFile writes the raw text and, when it parses to a model, passes its values through the
 * setters. getJsonFile reads the cached file and falls back to the bundled asset of the same name.
 * getTabsList fills the in-memory list lazily from getJsonFile, and the integer getters return 0
 * until something has been saved.
 */
package com.braranor.browser.dataprovider.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.braranor.browser.dataprovider.config.model.NewsModel;
import com.braranor.commontools.utils.AssetsUtils;
import com.braranor.commontools.utils.OkFileUtils;
import com.braranor.commontools.utils.SdCardUtils;

import java.util.List;

public class NewsProvider implements INewsProvider {
    private static final String NEWS_CFONFIG_NAME = "news_config";
    private static final String NEWS_AD_POSITION = "ad_position";
    private static final String NEWS_SOFT_AD_POSITION = "soft_ad_position";
    private static final String NEWS_CHROME_VERSION = "chrome_version";
    private static final String NEWS_JSON_FILE_NAME = "news_config.json";
    private List<NewsModel.TabsConBean> mTabsList;

    private final SharedPreferences mPrefs;
    private final SharedPreferences.Editor mEditor;
    private Context mContext;

    public NewsProvider(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(NEWS_CFONFIG_NAME, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    @Override
    public void setAdPosition(int position) {
        // Negative values are clamped, so -3 is stored as 0; 0 is also the default on read, so an
        // unset position and a stored 0 look the same to callers.
        if (position <= 0) {
            position = 0;
        }
        mEditor.putInt(NEWS_AD_POSITION, position).apply();
    }

    @Override
    public int getAdPosition() {
        return mPrefs.getInt(NEWS_AD_POSITION, 0);
    }

    @Override
    public void setSoftAdPosition(int position) {
        if (position <= 0) {
            position = 0;
        }
        mEditor.putInt(NEWS_SOFT_AD_POSITION, position).apply();
    }

    @Override
    public int getSoftAdPosition() {
        return mPrefs.getInt(NEWS_SOFT_AD_POSITION, 0);
    }

    @Override
    public void setChromeVersion(int version) {
        if (version <= 0) {
            version = 0;
        }
        mEditor.putInt(NEWS_CHROME_VERSION, version).apply();
    }

    @Override
    public int getChromeVersion() {
        return mPrefs.getInt(NEWS_CHROME_VERSION, 0);
    }

    @Override
    public void saveJsonFile(String jsonString) {
        // Text that fails to parse throws here, before the cached copy is replaced; an empty string
        // still replaces it.
        NewsModel newsModel = TextUtils.isEmpty(jsonString) ? null : JSON.parseObject(jsonString, NewsModel.class);
        // The file is written before any setter runs, and it is written even for an empty string,
        // which replaces the cached copy while leaving the stored settings and tab list untouched.
        OkFileUtils.writeFile(SdCardUtils.getNewsCachePath(mContext) + NEWS_JSON_FILE_NAME, jsonString);
        if (!TextUtils.isEmpty(jsonString)) {
            // Settings and tabs change only when parsing produced a model; otherwise only the file
            // write above takes effect.
            if (newsModel != null) {
                setAdPosition(newsModel.getAdposition());
                setSoftAdPosition(newsModel.getSoftAdPosition());
                setChromeVersion(newsModel.getChromeVersion());
                setTabsList(newsModel.getTabsCon());
            }
        }
    }

    @Override
    public String getJsonFile() {
        String jsonString = OkFileUtils.readFile(SdCardUtils.getNewsCachePath(mContext) + NEWS_JSON_FILE_NAME);
        if (TextUtils.isEmpty(jsonString)) {
            // A missing or empty cache file falls back to news_config.json from the assets, so a
            // fresh install still has a configuration to parse.
            jsonString = AssetsUtils.getStringFromAssetsFile(mContext, NEWS_JSON_FILE_NAME);
        }
        return jsonString;
    }

    @Override
    public List<NewsModel.TabsConBean> getTabsList() {
        // The list is rebuilt only while the field is null, so if the parsed model has no tab
        // list, every call parses the JSON again.
        if (this.mTabsList == null) {
            String jsonString = getJsonFile();
            NewsModel newsModel = JSON.parseObject(jsonString, NewsModel.class);
            if (newsModel != null) {
                setTabsList(newsModel.getTabsCon());
            }
        }
        return mTabsList;
    }

    @Override
    public void setTabsList(List<NewsModel.TabsConBean> tabsList) {
        // The given list reference is stored as is; later changes to that list are seen by
        // getTabsList.
        this.mTabsList = tabsList;
    }
}
