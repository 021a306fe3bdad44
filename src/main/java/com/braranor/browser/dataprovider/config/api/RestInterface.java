package com.braranor.browser.dataprovider.config.api;

import com.braranor.browser.dataprovider.config.model.AdblockModel;
import com.braranor.browser.dataprovider.config.model.DefaultEngineModel;
import com.braranor.browser.dataprovider.config.model.GlobalConfig;
import com.braranor.browser.dataprovider.config.model.SearchEngineModel;
import com.braranor.browser.dataprovider.config.model.SettingModel;
import com.braranor.browser.dataprovider.config.model.VersionModel;
import com.braranor.browser.dataprovider.config.model.WebSiteModel;

import java.util.Map;

import okhttp3.ac;

import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.u;
import retrofit2.b_2;

/**
 * Retrofit endpoint declarations for the config server. Paths are relative to the base URL set in
 * RestProxy, and each map is sent as query parameters on GET and POST alike.
 */
public interface RestInterface {
    @o(a = "v1/setting_engine_config")
    b_2<SearchEngineModel> postSearchEngineConfig(@u Map<String, String> options);

    @f(a = "v1/setting_engine_config")
    b_2<SearchEngineModel> getSearchEngineConfig(@u Map<String, String> options);

    @o(a = "v1/top_site_config")
    b_2<WebSiteModel> postWebsiteConfig(@u Map<String, String> options);

    @f(a = "v1/top_site_config")
    b_2<WebSiteModel> getWebsiteConfig(@u Map<String, String> options);

    /**
     * News config returns the raw body rather than a model, so the caller parses it.
     */
    @o(a = "v2/news_config")
    b_2<okhttp3.ac> postNewsConfig(@u Map<String, String> options);

    @f(a = "v2/news_config")
    b_2<ac> getNewsConfig(@u Map<String, String> options);

    @o(a = "v1/settings_config")
    b_2<SettingModel> postSettingsConfig(@u Map<String, String> options);

    @f(a = "v1/settings_config")
    b_2<SettingModel> getSettingsConfig(@u Map<String, String> options);

    /**
     * Returns the per-section versions (see GlobalConfig), which callers can compare with those in
     * ServerSettings.
     */
    @f(a = "v1/api/newage")
    b_2<GlobalConfig> getGlobalConfig(@u Map<String, String> options);

    @o(a = "v1/api/newage")
    b_2<GlobalConfig> postGlobalConfig(@u Map<String, String> options);

    @o(a = "v1/version_update_config")
    b_2<VersionModel> postVersionConfig(@u Map<String, String> options);

    /**
     * Feedback also returns the raw body, with no model attached.
     */
    @o(a = "v1/app_feedback/post")
    b_2<ac> postFeedbackServer(@u Map<String, String> options);

    @o(a = "v1/default_search_config")
    b_2<DefaultEngineModel> postDefaultEngineConfig(@u Map<String, String> options);

    @o(a = "v1/adblock_config")
    b_2<AdblockModel> postAdblockWhiteServer(@u Map<String, String> options);
}
