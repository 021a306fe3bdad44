/*
 * Declares the two Retrofit endpoints that fetch the publisher's config and localization JSON. The
 * publisher name and config id fill the path placeholders, and each entry of the parameters map
 * becomes a query parameter. Nothing is sent until the returned Call is executed or enqueued.
 */
package com.cyratra.android.plus;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import com.cyratra.android.plus.content.LanguagesConfig;

interface ConfigService {

    /**
     * The version segment v1_2 is fixed in the path, so every config request goes to that version
     * whatever configId is passed.
     */
    @GET("mobile-config/{publisher-name}/v1_2/{config-id}/config.json")
    Call<SdkPlusConfig> fetchConfig(@Path("publisher-name") String publisherName,
                                    @Path("config-id") String configId,
                                    @QueryMap Map<String, String> parameters);

    /**
     * Only the publisher name picks the localization file; there is no config id here, so every
     * config of one publisher shares the same languages.
     */
    @GET("mobile-config/{publisher-name}/localization.json")
    Call<LanguagesConfig> fetchLocalization(@Path("publisher-name") String publisherName,
                                            @QueryMap Map<String, String> parameters);

}
