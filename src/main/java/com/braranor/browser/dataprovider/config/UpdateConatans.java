/*
 * String keys for config sections; four match the section names whose versions ConfigCenter
 * compares, while hotsites has no matching section there.
 */
package com.braranor.browser.dataprovider.config;

public class UpdateConatans {

    public static final String CONFIG_TOPSITES = "topsites";
    public static final String CONFIG_SEARCH_ENGINE = "setting_searchengines";
    public static final String CONFIG_NEWS = "news2_config";
    public static final String CONFIG_SETTINGS = "settings_config";
    public static final String CONFIG_HOTSITE = "hotsites";

}
