/*
 * Lazily builds and caches one Retrofit proxy for the event endpoint, on an OkHttp client with
 * 60-second read and connect timeouts, so every call after the first returns the same proxy.
 */
package com.cyratra.android.plus.notification;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class AmplitudeApiClient {
    /**
     * Null until the first getAmplitudeApi call, then holds the proxy that every later call
     * returns.
     */
    private static AmplitudeApi amplitudeApi;

    public static AmplitudeApi getAmplitudeApi() {
        if (amplitudeApi == null) {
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
            // Reads the base URL from a JVM system property when set, else uses the built-in
            // default; the endpoint path is then resolved against it.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("cyratra.amplitude.url", "https://api.amplitude.com"))
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            amplitudeApi = retrofit.create(AmplitudeApi.class);
        }

        return amplitudeApi;
    }
}
