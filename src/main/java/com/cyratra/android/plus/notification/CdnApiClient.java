/*
 * Lazily builds and caches one Retrofit proxy for the tracking endpoint, using 60-second read and
 * connect timeouts and lenient Gson, as the event client does, but with its own base URL.
 */
package com.cyratra.android.plus.notification;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CdnApiClient {
    /**
     * Stays null until first requested; after that every call returns this same proxy.
     */
    private static CdnApi cdnApi;

    public static CdnApi getCdnApi() {
        if (cdnApi == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
                            return chain.proceed(chain.request().newBuilder().build());
                        }
                    })
                    .build();

            com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setLenient().create();
            // The base URL comes from a system property, else the default; the relative endpoint
            // path is appended to whatever path that URL carries.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("cyratra.analytics.url", "https://cdn.vendor.example"))
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            cdnApi = retrofit.create(CdnApi.class);
        }

        return cdnApi;
    }
}
