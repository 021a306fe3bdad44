package com.cyratra.android.plus.notification;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Same lazy singleton pattern as the Amplitude client, with the same unsynchronized first build.
 */
public class CdnApiClient {
    private static CdnApi cdnApi;

    public static CdnApi getCdnApi() {
        if (cdnApi == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .b(60L, TimeUnit.SECONDS)
                    .a(60L, TimeUnit.SECONDS)
                    .b(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) {
                            // Passes the request on after the rebuild round trip, just as in
                            // AmplitudeApiClient.
                            return chain.a(chain.a().e().b());
                        }
                    })
                    .a();

            com.google.gson.Gson gson = new com.google.gson.GsonBuilder().b().c();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://cdn.vendor.example")
                    .a(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .a();
            cdnApi = retrofit.create(CdnApi.class);
        }

        return cdnApi;
    }
}
