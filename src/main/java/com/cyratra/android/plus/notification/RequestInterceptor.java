package com.cyratra.android.plus.notification;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor of the config requests: sends them with the device's own user agent when it has one.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String userAgent = System.getProperty("http.agent");
        // When the property is null or empty the request goes out unchanged and keeps whatever
        // User-Agent header it already had.
        if (userAgent != null && !userAgent.isEmpty()) {
            request = request.newBuilder().header("User-Agent", userAgent).build();
        }
        return chain.proceed(request);
    }
}
