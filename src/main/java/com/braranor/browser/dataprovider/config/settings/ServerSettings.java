/*
 * Keeps the last known version number for each server config section, stored as longs in a private
 * SharedPreferences file named "serversettings". Each section has a getter and a setter tied to
 * one key constant. Getters return 0 for any key that has never been written, so a fresh install
 * reports version 0 for every section.
 */
package com.braranor.browser.dataprovider.config.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerSettings {
    /**
     * Each key is stored on its own, so changing a key string drops the previously saved version
     * and it reads as 0 again.
     */
    private static final String SEARCH_ENGINE_VERSION = "setting_search_engine_ver";
    private static final String WEBSITE_VERSION = "website_ver";
    private static final String HOTSITE_VERSION = "hotsite_ver";
    private static final String NEWS_VERSION = "news_ver";
    private static final String SETTINGS_VERSION = "settings_ver";
    private static final String UPDATE_VERSION = "update_version";
    private static final String DEFAULT_ENGINE_VERSION = "default_engine_ver";
    private static final String ADBLOCK_WHITE_VERSION = "adblock_white_ver";

    private final SharedPreferences mPrefs;
    /**
     * A single editor is created once and shared by every setter, and each setter commits only its
     * own put straight away through apply().
     */
    private final SharedPreferences.Editor mEditor;
    private final Context mContext;

    public ServerSettings(Context context) {
        this.mContext = context;

        // MODE_PRIVATE restricts the file to this app, and instances built from the same context
        // share the same preferences object, so their values stay consistent.
        mPrefs = mContext.getSharedPreferences("serversettings", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    public void setSearchEngineVersion(long version) {
        // apply() updates the in-memory value at once, so a getter called right after sees it,
        // while the disk write happens asynchronously and its result is not reported.
        mEditor.putLong(SEARCH_ENGINE_VERSION, version).apply();
    }

    public void setWebsiteVersion(long version) {

        mEditor.putLong(WEBSITE_VERSION, version).apply();
    }

    public long getSearchEngineVersion() {
        return mPrefs.getLong(SEARCH_ENGINE_VERSION, 0);
    }

    public long getWebsiteVersion() {
        return mPrefs.getLong(WEBSITE_VERSION, 0);
    }

    /**
     * The getter and setter names differ in case, HotSite and Hotsite, but both use the same
     * HOTSITE_VERSION key.
     */
    public long getHotSiteVersion() {
        return mPrefs.getLong(HOTSITE_VERSION, 0);
    }

    public void setHotsiteVersion(long version) {
        mEditor.putLong(HOTSITE_VERSION, version).apply();
    }

    public long getNewsVersion() {
        return mPrefs.getLong(NEWS_VERSION, 0);
    }

    public void setNewsVersion(long version) {
        mEditor.putLong(NEWS_VERSION, version).apply();
    }

    public long getSettingVersion() {
        return mPrefs.getLong(SETTINGS_VERSION, 0);
    }

    public void setSettingVersion(long version) {
        mEditor.putLong(SETTINGS_VERSION, version).apply();
    }

    public long getUpdateVersion() {
        return mPrefs.getLong(UPDATE_VERSION, 0);
    }

    public void setUpdateVersion(long version) {
        mEditor.putLong(UPDATE_VERSION, version).apply();
    }

    public long getDefaultEngineVersion() {
        return mPrefs.getLong(DEFAULT_ENGINE_VERSION, 0);
    }

    public void setDefaultEngineVersion(long version) {
        mEditor.putLong(DEFAULT_ENGINE_VERSION, version).apply();
    }

    public long getAdblockWhiteVersion() {
        return mPrefs.getLong(ADBLOCK_WHITE_VERSION, 0);
    }

    public void setAdblockWhiteVersion(long version) {
        mEditor.putLong(ADBLOCK_WHITE_VERSION, version).apply();
    }
}
