/*
 * Forwards GET and POST requests to an HttpManager injected through setProtocolManager. That call
 * must come before any request method, since every overload uses the stored manager. The shorter
 * overloads pass null for the user agent and callback, so get(url) and post(url, params) send with
 * no custom user agent and no response callback.
 */
package com.cyratra.android.global_components.network.handlers;

import android.support.annotation.Keep;

import com.cyratra.android.global_components.network.http.HttpManager;

import org.json.JSONObject;

@Keep
public class GenericHandler {
    private static final String TAG = GenericHandler.class.getSimpleName();

    /**
     * Null until setProtocolManager is called, and used by all six request methods.
     */
    private HttpManager mHttpManager;

    public void setProtocolManager(HttpManager httpManager) {
        this.mHttpManager = httpManager;
    }

    public void get(String requestUrl) {
        this.mHttpManager.get(requestUrl, (String) null, (HttpManager.Callback) null);
    }

    public void get(String requestUrl, HttpManager.Callback callback) {
        this.mHttpManager.get(requestUrl, (String) null, callback);
    }

    public void get(String requestUrl, String userAgent, HttpManager.Callback callback) {
        this.mHttpManager.get(requestUrl, userAgent, callback);
    }

    public void post(String requestUrl, JSONObject postParams) {
        mHttpManager.post(requestUrl, postParams, (String) null, (HttpManager.Callback) null);
    }

    public void post(String requestUrl, JSONObject postParams, HttpManager.Callback callback) {
        mHttpManager.post(requestUrl, postParams, (String) null, callback);
    }

    public void post(String requestUrl, JSONObject postParams, String userAgent, HttpManager.Callback callback) {
        mHttpManager.post(requestUrl, postParams, userAgent, callback);
    }

}
