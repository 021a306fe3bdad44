/*
 * Holds one process-wide Retrofit client and the RestInterface implementation it generates.
 * Callers go through getInstance().getRequestApi() to reach the endpoints, and Gson turns the
 * responses into the model classes.
 */
package com.braranor.browser.dataprovider.config.api;

import com.braranor.commontools.logger.UmeLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestProxy {
    public final String API_BASE_URL = "https://api.config.example/";

    private retrofit2.Retrofit mRetrofit;
    private RestInterface mRestApi;

    private static RestProxy instance;

    static {
        // The instance is created eagerly when the class initialises, so the base URL property is
        // read once at that point, and later changes to it have no effect.
        instance = new RestProxy();
    }

    private RestProxy() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The system property "config.server.url" points the client at another server (e.g. a
        // loopback one); without it the URL above is used.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(System.getProperty("config.server.url", API_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build());

        // The client has no interceptors attached, so responses reach the Gson converter without
        // being logged.
        mRetrofit = builder.build();
        // Retrofit builds the proxy from the interface's annotations here, so a malformed
        // annotation fails at this call during class initialisation.
        mRestApi = mRetrofit.create(RestInterface.class);
    }

    public static RestProxy getInstance() {
        return instance;
    }

    public RestInterface getRequestApi() {
        return mRestApi;
    }

    private static class CustomInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            UmeLogger.i("CustomInterceptor response=%s", response.peekBody(1024 * 1024).string());
            return response;
        }
    }
}
