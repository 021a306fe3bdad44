/*
 * Wraps the "newsconfig" SharedPreferences to keep a persistent random user UUID and last-update
 * timestamps keyed by category id or news URL. Callers record a time with update… and test
 * freshness with is…Expired, which allow 24 hours for a category and one hour for a news item.
 * Ids, URLs and the "uuid" key share one key namespace.
 */
package com.braranor.browser.homeview.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class NewsSettings {

    private static final String CONFIG_NAME = "newsconfig";
    private static final String USERID = "uuid";
    private static final long CATEGORY_EXPIRE_ITME = 24 * 60 * 60 * 1000;
    private static final long NEWS_EXPIRE_ITME = 60 * 60 * 1000;
    private SharedPreferences mPrefs;
    private static NewsSettings instance = null;

    /**
     * The singleton is created lazily without synchronization; the public constructor still
     * permits extra instances over the same preferences file.
     */
    public static NewsSettings getInstance(Context context) {
        if (instance == null) {
            instance = new NewsSettings(context);
        }
        return instance;
    }

    public NewsSettings(Context context) {
        mPrefs = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    public String getUUID() {
        String s = mPrefs.getString(USERID, "");
        if (TextUtils.isEmpty(s)) {
            // Generated only on the first call when nothing is stored, then persisted so later
            // calls return the same value.
            s = UUID.randomUUID().toString();
            mPrefs.edit().putString(USERID, s).apply();
        }
        return s;
    }

    public void updateCategoryTime(String id) {
        mPrefs.edit().putLong(id, System.currentTimeMillis()).apply();
    }

    public boolean isCategoryExpired(String id) {
        // A key never recorded reads as 0, so it always counts as expired.
        long l = mPrefs.getLong(id,0);
        return (System.currentTimeMillis() - l) > CATEGORY_EXPIRE_ITME;
    }

    public void updateNewsTime(String url) {
        mPrefs.edit().putLong(url, System.currentTimeMillis()).apply();
    }

    public boolean isNewsExpired(String url) {
        long l = mPrefs.getLong(url, 0);
        return (System.currentTimeMillis() - l) > NEWS_EXPIRE_ITME;
    }
}
