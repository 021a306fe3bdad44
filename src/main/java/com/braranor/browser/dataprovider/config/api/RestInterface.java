/*
 * Declares the config server's HTTP endpoints as a Retrofit interface, and RestProxy builds the
 * implementation from it. Each method's relative path is resolved against the base URL given to
 * Retrofit, and every argument map is sent as URL query parameters, POST requests included, since
 * no method declares a body. A returned Call does nothing until it is executed or enqueued.
 * Several paths have both a GET and a POST variant that map to the same model type.
 */
package com.braranor.browser.dataprovider.config.api;

import com.braranor.browser.dataprovider.config.model.AdblockModel;
import com.braranor.browser.dataprovider.config.model.DefaultEngineModel;
import com.braranor.browser.dataprovider.config.model.GlobalConfig;
import com.braranor.browser.dataprovider.config.model.SearchEngineModel;
import com.braranor.browser.dataprovider.config.model.SettingModel;
import com.braranor.browser.dataprovider.config.model.VersionModel;
import com.braranor.browser.dataprovider.config.model.WebSiteModel;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface RestInterface {
    @POST("v1/setting_engine_config")
    Call<SearchEngineModel> postSearchEngineConfig(@QueryMap Map<String, String> options);

    @GET("v1/setting_engine_config")
    Call<SearchEngineModel> getSearchEngineConfig(@QueryMap Map<String, String> options);

    @POST("v1/top_site_config")
    Call<WebSiteModel> postWebsiteConfig(@QueryMap Map<String, String> options);

    @GET("v1/top_site_config")
    Call<WebSiteModel> getWebsiteConfig(@QueryMap Map<String, String> options);

    /**
     * News config comes back as a raw ResponseBody rather than a Gson-parsed model, so the caller
     * reads and parses the body itself and must close it.
     */
    @POST("v2/news_config")
    Call<okhttp3.ResponseBody> postNewsConfig(@QueryMap Map<String, String> options);

    @GET("v2/news_config")
    Call<ResponseBody> getNewsConfig(@QueryMap Map<String, String> options);

    @POST("v1/settings_config")
    Call<SettingModel> postSettingsConfig(@QueryMap Map<String, String> options);

    @GET("v1/settings_config")
    Call<SettingModel> getSettingsConfig(@QueryMap Map<String, String> options);

    /**
     * Returns GlobalConfig, which carries one long per config section rather than the section data
     * itself.
     */
    @GET("v1/api/newage")
    Call<GlobalConfig> getGlobalConfig(@QueryMap Map<String, String> options);

    @POST("v1/api/newage")
    Call<GlobalConfig> postGlobalConfig(@QueryMap Map<String, String> options);

    @POST("v1/version_update_config")
    Call<VersionModel> postVersionConfig(@QueryMap Map<String, String> options);

    /**
     * Feedback is sent entirely through the query map, and the reply is left unparsed as a
     * ResponseBody.
     */
    @POST("v1/app_feedback/post")
    Call<ResponseBody> postFeedbackServer(@QueryMap Map<String, String> options);

    @POST("v1/default_search_config")
    Call<DefaultEngineModel> postDefaultEngineConfig(@QueryMap Map<String, String> options);

    @POST("v1/adblock_config")
    Call<AdblockModel> postAdblockWhiteServer(@QueryMap Map<String, String> options);
}
