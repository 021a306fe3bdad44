/*
 * A Gson model for the global config response that holds one long per config section: search
 * engines, top sites, version update, news, settings, adblock and default engine. Gson fills the
 * fields by matching JSON keys to the field names exactly, which is why they use underscores and
 * the getters and setters repeat those names. Its values line up with the per-section versions
 * that ServerSettings stores as longs.
 */
package com.braranor.browser.dataprovider.config.model;

import android.support.annotation.Keep;

@Keep
public class GlobalConfig {
    /**
     * A key that is missing from the JSON leaves its field at 0, which is also the default
     * ServerSettings returns for a version that was never stored.
     */
    private long default_search_engine;
    private long setting_searchengines;
    private long topsites;
    private long version_update;
    private long news2_config;
    private long settings_config;
    private long adblock_config;

    public long getDefault_search_engine() {
        return default_search_engine;
    }

    public void setDefault_search_engine(long default_search_engine) {
        this.default_search_engine = default_search_engine;
    }

    public long getSetting_searchengines() {
        return setting_searchengines;
    }

    public void setSetting_searchengines(long setting_searchengines) {
        this.setting_searchengines = setting_searchengines;
    }

    public long getTopsites() {
        return topsites;
    }

    public void setTopsites(long topsites) {
        this.topsites = topsites;
    }

    public long getVersion_update() {
        return version_update;
    }

    public void setVersion_update(long version_update) {
        this.version_update = version_update;
    }

    public long getNews2_config() {
        return news2_config;
    }

    public void setNews2_config(long news2_config) {
        this.news2_config = news2_config;
    }

    public long getSettings_config() {
        return settings_config;
    }

    public void setSettings_config(long settings_config) {
        this.settings_config = settings_config;
    }

    public long getAdblock_config() {
        return adblock_config;
    }

    public void setAdblock_config(long adblock_config) {
        this.adblock_config = adblock_config;
    }
}
