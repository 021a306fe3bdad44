package com.braranor.browser.dataprovider.config.api;

import com.braranor.commontools.logger.UmeLogger;

import okhttp3.ab;
import okhttp3.u;
import okhttp3.x;

import retrofit2.r;

/**
 * Process-wide holder of the single Retrofit client and its RestInterface proxy.
 */
public class RestProxy {
    public final String API_BASE_URL = "https://api.config.example/";

    private retrofit2.r mRetrofit;
    private RestInterface mRestApi;

    private static RestProxy instance;

    static {
        // Built eagerly in the static initializer, so the client exists before any call to
        // getInstance.
        instance = new RestProxy();
    }

    private RestProxy() {
        x.a httpClient = new x.a();
        r.a builder = new r.a()
                .a(API_BASE_URL)
                .a(retrofit2.a.a.a.a())
                .a(httpClient.a());

        mRetrofit = builder.a();
        mRestApi = mRetrofit.a(RestInterface.class);
    }

    public static RestProxy getInstance() {
        return instance;
    }

    public RestInterface getRequestApi() {
        return mRestApi;
    }

    /**
     * Logs up to 1 MiB of each response body. It is not added to the client built above.
     */
    private static class CustomInterceptor implements u {
        @Override
        public ab intercept(u.a chain) {
            ab response = chain.a(chain.a());
            UmeLogger.i("CustomInterceptor response=%s", response.a(1024 * 1024).f());
            return response;
        }
    }
}
