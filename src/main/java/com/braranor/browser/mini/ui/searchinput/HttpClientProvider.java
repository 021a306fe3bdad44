/*
 * Holds one OkHttp client, created once when the class loads and reached through a static
 * instance, with a 2-second connect timeout and 5-second read and write timeouts, so every
 * getInstance().getClient() caller shares that same client.
 */
package com.braranor.browser.mini.ui.searchinput;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * HTTP 客户端单例提供者。
 * <p>
 * 提供配置好的 OkHttp3 {@link OkHttpClient} 实例。
 */
public class HttpClientProvider {

    private static HttpClientProvider instance = new HttpClientProvider();

    private OkHttpClient client;

    /**
     * 获取单例实例
     */
    public static HttpClientProvider getInstance() {
        return instance;
    }

    private HttpClientProvider() {
        client = new OkHttpClient.Builder()
                .connectTimeout(2L, TimeUnit.SECONDS)
                .readTimeout(5L, TimeUnit.SECONDS)
                .writeTimeout(5L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 获取 OkHttp3 客户端实例
     */
    public OkHttpClient getClient() {
        return client;
    }
}
