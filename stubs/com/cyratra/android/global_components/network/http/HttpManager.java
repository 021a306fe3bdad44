package com.cyratra.android.global_components.network.http;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the content SDK's HTTP helper (ad/recommendation service, not served): asynchronous
 * GET and JSON POST through OkHttp. The callback (may be null) gets the body of a 2xx answer, or
 * an error text; it runs on OkHttp's thread.
 */
public class HttpManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();

    public interface Callback {
        void onResponse(String response);

        void onError(String errorResponse);
    }

    public void get(String url, String userAgent, Callback callback) {
        send(new Request.Builder().url(url).get(), userAgent, callback);
    }

    public void post(String url, JSONObject body, String userAgent, Callback callback) {
        send(new Request.Builder().url(url).post(RequestBody.create(JSON, String.valueOf(body))), userAgent, callback);
    }

    private void send(Request.Builder builder, String userAgent, final Callback callback) {
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                if (callback == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onResponse(body);
                } else {
                    callback.onError(response.code() + " " + body);
                }
            }
        });
    }
}
