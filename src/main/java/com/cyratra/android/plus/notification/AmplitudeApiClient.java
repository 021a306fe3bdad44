package com.cyratra.android.plus.notification;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one lazily built Amplitude client for the process; every caller gets the same instance
 * after the first call.
 */
class AmplitudeApiClient {
    private static AmplitudeApi amplitudeApi;

    public static AmplitudeApi getAmplitudeApi() {
        // The null check is not synchronized, so two threads calling at once can each build a
        // client, and the last assignment wins.
        if (amplitudeApi == null) {
            // Both timeouts are 60 seconds.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .b(60L, TimeUnit.SECONDS)
                    .a(60L, TimeUnit.SECONDS)
                    .b(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) {
                            // The interceptor rebuilds the outgoing request from itself and sends
                            // it on unchanged apart from what the builder round trip does.
                            return chain.a(chain.a().e().b());
                        }
                    })
                    .a();

            com.google.gson.Gson gson = new com.google.gson.GsonBuilder().b().c();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.amplitude.com")
                    .a(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .a();
            amplitudeApi = retrofit.create(AmplitudeApi.class);
        }

        return amplitudeApi;
    }
}
